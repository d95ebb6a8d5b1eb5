/*
 * Shows the user-agreement and privacy pages using the inherited HTML5 activity unchanged.
 */
package com.zenmerel.chinese.activity

class PrivacyDetailActivity : SparkChineseHtml5Activity()
