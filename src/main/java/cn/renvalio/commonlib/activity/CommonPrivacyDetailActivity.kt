package cn.renvalio.commonlib.activity

import cn.renvalio.commonlib.html5.Html5Activity

/** The agreement and privacy pages that a LoginClickableSpan opens: an H5 page of extra_url with its status bar colour. */
open class CommonPrivacyDetailActivity : Html5Activity()
