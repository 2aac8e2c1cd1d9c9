package com.gm.wifi.omnipotentpsd.app

import android.app.Application
import android.content.Context
import app.base.common.feedback.di.feedbackModules
import com.umeng.analytics.MobclickAgent
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin

class MRAthoughtApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        context = applicationContext
        // Koin holds one container per process: one left from an earlier start is replaced.
        stopKoin()
        startKoin {
            androidContext(this@MRAthoughtApplication)
            modules(feedbackModules)
        }
    }

    /**
     * Starts the third-party SDKs; only called once the user has accepted the privacy agreement.
     */
    fun initSdk() {
        MobclickAgent.init(this)
    }

    companion object {
        @get:JvmName("instanceProperty")
        lateinit var instance: Application
        lateinit var context: Context

        @JvmStatic
        fun getInstance(): Application = instance

        @JvmStatic
        fun getAppContext(): Context = context
    }
}
