/*
 * Reports the total size in bytes of the filesystem holding the primary external storage
 * directory, as a single A136 entry.
 */
package app.device.info

import android.os.Environment
import android.os.StatFs
import co.solvilix.android.threeds.data.DeviceData
import co.solvilix.android.threeds.data.DeviceDataImpl
import co.solvilix.android.threeds.data.Result

/**
 * Retrieve storage data.
 */
class StorageData : DeviceDataSource {

    override fun collect(): List<DeviceData> =
        listOf(
            DeviceDataImpl("Total bytes", "A136", readTotalBytes())
        )

    /**
     * StatFs is built on each call with no Failure branch, so any exception from it reaches
     * collect's caller. totalBytes is sent as a decimal string.
     */
    private fun readTotalBytes(): Result =
        Environment.getExternalStorageDirectory().let { file ->
            StatFs(file.path).let { statFs ->
                Result.Success(statFs.totalBytes.toString())
            }
        }

}
