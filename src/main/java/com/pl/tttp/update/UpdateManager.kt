/*
 * Reads an update config and, unless the plugin runs standalone or PApp.isGoogle() is true, starts
 * downloads of a newer app APK and of a newer plugin. Each download listener computes the MD5 of
 * the finished file. When it matches, the APK path goes to UpdateView, and the plugin path is sent
 * to MainConnector's "updatePlugin" request. Both checks use values parsed up front from the same
 * JSONObject. A failed download of one does not stop the other.
 */
package com.pl.tttp.update

import com.base.sdkbaselib.log.LogX
import com.base.sdkbaselib.network.filedownloader.DownloadFileInfo
import com.base.sdkbaselib.network.filedownloader.FileDownloadManager
import com.base.sdkbaselib.ui.viewwindow.ViewWindow
import com.base.sdkbaselib.ui.viewwindow.ViewWindowRoot
import com.base.sdkbaselib.utils.MD5Util
import com.belnera.MainConnector
import com.belnera.ObjectResultListener
import com.pl.tttp.PApp
import org.json.JSONObject
import java.io.File
import java.util.Locale

object UpdateManager {
    fun startCheckUpdate(root: ViewWindowRoot<ViewWindow>, cfg: JSONObject) {
        LogX.e(cfg)
        if (MainConnector.isPluginStandalone()) {
            return;
        }
        if(PApp.isGoogle()) {
            return
        }
        try {
            //检查App版本的参数
            val vc = cfg.getString("latestVer")
            val mVc = cfg.getString("mustUpdateVer")
            val url = cfg.getString("latestUrl")
            val md5 = cfg.getString("latestMd5")
            val tip = cfg.optString("tip")

            //检查插件版本的参数
            val pVc = cfg.getString("latestPluginVer")
            val pUrl = cfg.getString("latestPluginUrl")
            val pMd5 = cfg.getString("latestPluginMd5")
            val pMinVc = cfg.getString("latestPluginMinAppVer")

            //if apk need update
            if (PApp.appVerCode < vc.toInt()) {
                FileDownloadManager.startDownload(url, object : FileDownloadManager.DownloadListener {
                    override fun onProgress(downSize: Long, totalSize: Long) {}
                    override fun onComplete(fi: DownloadFileInfo?) {
                        fi?.let {
                            val path = fi.filePath
                            // The configured md5 is compared exactly against this lowercased hash,
                            // so an uppercase config value never matches and no dialog appears.
                            val hash = MD5Util.md5File(File(path)).lowercase(Locale.getDefault())
                            LogX.e("download_update complete", fi.filePath, md5, hash)
                            if ("" == md5 || md5 == hash) { //check md5
                                // Example: mustUpdateVer "7" with appVerCode 7 gives true, and the
                                // dialog's cancel button will not close it. "6" gives false.
                                val isMustUpdate = mVc.toInt() >= PApp.appVerCode;
                                UpdateView.show(root, path, tip, url, isMustUpdate)
                            }
                        }
                    }

                    override fun onFail(fi: DownloadFileInfo?, errMsg: String?) {
                        LogX.e(errMsg)
                    }
                })
            }

            //if plugin apk need update
            if (2003 < pVc.toInt()) {
                //pApp Ver must be suitable
                if (PApp.appVerCode >= pMinVc.toInt()) {
                    LogX.e("prepare download update plugin...", pVc)
                    FileDownloadManager.startDownload(pUrl, object : FileDownloadManager.DownloadListener {
                        override fun onProgress(downSize: Long, totalSize: Long) {}
                        override fun onComplete(fi: DownloadFileInfo?) {
                            fi?.let {
                                val path = fi.filePath
                                val hash =
                                    MD5Util.md5File(File(path)).lowercase(Locale.getDefault())
                                LogX.e("download plugin complete", fi.filePath, pMd5, hash)
                                if ("" == pMd5 || pMd5 == hash) { //check md5
                                    val request: HashMap<String, Any> = HashMap()
                                    request["filePath"] = fi.filePath
                                    // The result listener is empty, so the outcome of the plugin
                                    // update is not acted on here.
                                    MainConnector.requestObj("updatePlugin",
                                        request,
                                        object : ObjectResultListener {
                                            override fun onResult(
                                                reqCode: Int,
                                                msg: String?,
                                                obj: Any?
                                            ) {
                                            }
                                        })
                                }
                            }
                        }

                        override fun onFail(fi: DownloadFileInfo?, errMsg: String?) {
                            LogX.e(errMsg)
                        }
                    })
                }
            }
        } catch (e: Exception) {
            // This covers the JSON reads and number parsing above. Download failures arrive
            // through onFail and are only logged.
            e.printStackTrace()
        }

    }

    fun updateH5Zip() {

    }
}
