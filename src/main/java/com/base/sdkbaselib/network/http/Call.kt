package com.base.sdkbaselib.network.http

import java.util.concurrent.Future

/**
 * An asynchronous request under way.
 */
class Call(val future: Future<*>)
