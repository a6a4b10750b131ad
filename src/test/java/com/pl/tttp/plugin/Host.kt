package com.pl.tttp.plugin

/** What the host stand-in recorded; it is only on the plug-in-mode class path. */
object Host {
    private val invoker get() = Class.forName("com.belnera.Invoker")

    @Suppress("UNCHECKED_CAST")
    val calls get() = invoker.getField("calls").get(null) as MutableList<String>

    @Suppress("UNCHECKED_CAST")
    val params get() = invoker.getField("lastParams").get(null) as Map<String, HashMap<String, Any>>

    val updatedPluginPath get() = invoker.getField("updatedPluginPath").get(null) as String?
}
