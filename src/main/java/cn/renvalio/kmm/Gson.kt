package cn.renvalio.kmm

import com.google.gson.Gson

private val gson = Gson()

/** The shared Gson instance. */
fun getGson(): Gson = gson
