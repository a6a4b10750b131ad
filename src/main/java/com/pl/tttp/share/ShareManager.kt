/*
 * Shares text or images through Android send intents. Text goes straight to a chooser. For an
 * image, getFileUriFromPath first resolves the path inside a Runnable given to
 * ThreadManager.execute, downloading web URLs to a local file. The file is then inserted into the
 * media store, and the URI it returns is sent as a stream, with a toast shown on failure.
 */
package com.pl.tttp.share

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore

import com.base.sdkbaselib.thread.ThreadManager
import com.base.sdkbaselib.utils.FileUtil
import com.base.sdkbaselib.utils.ToastUtil
import com.pl.tttp.R

import java.io.File
import java.io.FileNotFoundException
import java.net.URL

object ShareManager {


    fun shareWithSystem(context: Context, title: String) {
        val intent: Intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        //需要分享的文本数据
        intent.putExtra(Intent.EXTRA_TEXT, title)

        context.startActivity(Intent.createChooser(intent, context.resources.getString(R.string.share_to_friends)))

    }


    fun shareImageWithSystem(context: Context, fpath: String) {

        getFileUriFromPath(context, fpath, object: ShareFileDownListener{
            override fun onSuccess(fp: String) {
                //分享图片
                val uri = insertImageToSystem(context, fp)
                // No media store URI means there is nothing to attach, so the failure path runs
                // instead.
                if (uri == null) return onFail()

                //分享
                val intent: Intent = Intent(Intent.ACTION_SEND)
                intent.type = "image/*"
                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri))
                context.startActivity(intent)
            }

            override fun onFail() {
                ToastUtil.show(context, R.string.share_error)
            }

        })
    }

    fun insertImageToSystem(context: Context, imagePath: String): String?{
        // Null when the file is missing or the media store could not take the image.
        return try {
            MediaStore.Images.Media.insertImage(context.getContentResolver(), imagePath, "分享", "你对图片的描述")
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            null
        }
    }

    fun getFileUriFromPath(context: Context, furl: String, listener: ShareFileDownListener) {
        ThreadManager.execute(object:Runnable{
            override fun run() {

                if(furl.startsWith("http://") || furl.startsWith("https")){
                    // Every download goes to the same share.png, replacing any earlier one.
                    val fpath = FileUtil.getAvailableStoragePath(context,"share_tmp")+"/share.png"
                    val file = File(fpath)
                    if(FileUtil.downloadFile(URL(furl), file)){
                        listener.onSuccess(file.absolutePath)
                    }
                    else{
                        listener.onFail()
                    }
                }
                else {
                    listener.onSuccess(furl)
                }
            }

        })


    }


    /**
     * Both callbacks are invoked from the background Runnable; onSuccess receives a local file
     * path and onFail carries no detail.
     */
    interface ShareFileDownListener{
        fun onSuccess(fp: String)
        fun onFail()
    }
}
