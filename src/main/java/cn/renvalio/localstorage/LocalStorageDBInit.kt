package cn.renvalio.localstorage

import cn.renvalio.storage.StorageModule

/**
 * Builds the database behind LocalStorageDB.localStorageDB, on the storage module's context (set
 * first thing in Application.attachBaseContext, so pages' storage is readable before onCreate).
 */
fun initLocalStorageDB(): LocalStorageDB = LocalStorageDB.createDataBase(StorageModule.getContext())
