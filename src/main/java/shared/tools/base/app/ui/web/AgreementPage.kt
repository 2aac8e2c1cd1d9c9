package shared.tools.base.app.ui.web

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import com.gm.wifi.omnipotentpsd.R
import com.gm.wifi.omnipotentpsd.ui.base.MRBaseActivity
import com.gm.wifi.omnipotentpsd.utils.SpUtils
import com.gm.wifi.omnipotentpsd.utils.StatusBarHelper

/**
 * Shows one agreement's web page: the URL stored under the key it is opened with (the splash
 * screen stores them), under the given title.
 */
class AgreementPage : MRBaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_agreement_page

    override fun initData(savedInstanceState: Bundle?) {
        StatusBarHelper.fitTopView(this, findViewById(R.id.rl_agreement_top))
        findViewById<TextView>(R.id.tv_agreement_back).setOnClickListener { finish() }
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_agreement_title).text = intent.getStringExtra(EXTRA_TITLE) ?: ""
        val webView = findViewById<WebView>(R.id.wv_agreement)
        // Links inside the agreement open in this page rather than in a browser.
        webView.webViewClient = WebViewClient()
        val url = SpUtils.getString(intent.getStringExtra(EXTRA_KEY) ?: "")
        if (url.isNotEmpty()) {
            webView.loadUrl(url)
        }
    }

    override fun onDestroy() {
        findViewById<WebView>(R.id.wv_agreement).destroy()
        super.onDestroy()
    }

    companion object {
        const val EXTRA_KEY = "agreement_key"
        const val EXTRA_TITLE = "agreement_title"

        /**
         * Opens the page for the agreement stored under [key], e.g. "privacy_agreement".
         */
        @JvmStatic
        fun open(context: Context, key: String, title: String) {
            val intent = Intent(context, AgreementPage::class.java)
            intent.putExtra(EXTRA_KEY, key)
            intent.putExtra(EXTRA_TITLE, title)
            context.startActivity(intent)
        }
    }
}
