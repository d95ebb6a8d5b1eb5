package cn.renvalio.commonlib.startup

/** Told when a startup batch has ended: with the merged component states, or bare for an empty batch. */
interface AppStartUpComponentEndListener {
    fun end() = end(HashMap(), 0)

    fun end(state: Map<String, Any>, dt: Long)
}
