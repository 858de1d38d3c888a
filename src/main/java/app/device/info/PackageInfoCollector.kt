/*
 * Gathers package-manager facts into five entries: safe mode (A124), installed applications
 * (A125), installer package (A126), and counts of system features (A127) and shared libraries
 * (A128). collect builds the first and third entries inline and delegates the others to the
 * internal helpers. Each helper falls back to a NullOrBlankValue failure when the manager returns
 * nothing.
 */
package app.device.info

import android.content.Context
import android.content.pm.PackageManager
import co.solvilix.android.threeds.data.DeviceData
import co.solvilix.android.threeds.data.DeviceDataImpl
import co.solvilix.android.threeds.data.Result
import co.solvilix.android.threeds.data.toResult
import co.solvilix.android.threeds.errors.DataParameterUnavailability

internal class PackageInfoCollector(
    private val context: Context
) : DeviceDataSource {
    private val packageManager = context.applicationContext.packageManager

    override fun collect(): List<DeviceData> {
        return listOf(
            DeviceDataImpl(
                "Is whether safe mode", "A124",
                packageManager.isSafeMode().toString().toResult()
            ),
            getInstalledApplicationsData(),
            DeviceDataImpl(
                "Installer package name", "A126", try {
                    // An IllegalArgumentException, which the manager throws for an unknown
                    // package, is mapped to NullOrBlankValue. A null installer name goes through
                    // toResult instead.
                    packageManager.getInstallerPackageName(context.applicationContext.packageName)
                        .toResult()
                } catch (e: IllegalArgumentException) {
                    Result.Failure(DataParameterUnavailability.NullOrBlankValue)
                }
            ),
            getSystemFeaturesData(),
            getSharedLibrariesData()
        )
    }

    internal fun getInstalledApplicationsData(): DeviceData {
        val installedApplications = packageManager.getInstalledApplications(PackageManager.GET_META_DATA)

        val installedApplicationResult: Result = if (installedApplications.isNotEmpty()) {
            // Null names are dropped, so the joined text can list fewer entries than the installed
            // count. joinToString separates items with ", ", for example "a.App, b.App".
            installedApplications.mapNotNull { it.name }.joinToString().toResult()
        } else {
            Result.Failure(DataParameterUnavailability.NullOrBlankValue)
        }

        return DeviceDataImpl("Installed applications", "A125", installedApplicationResult)
    }

    internal fun getSystemFeaturesData(): DeviceData {
        // A null array from the manager is treated like an empty one, so both give
        // NullOrBlankValue rather than a count of 0.
        val systemFeatures = packageManager.systemAvailableFeatures?.toList() ?: emptyList()

        val systemFeaturesCount: Result = if (systemFeatures.isNotEmpty()) {
            Result.Success(systemFeatures.size.toString())
        } else {
            Result.Failure(DataParameterUnavailability.NullOrBlankValue)
        }

        return DeviceDataImpl("System available features", "A127", systemFeaturesCount)
    }

    internal fun getSharedLibrariesData(): DeviceData {
        // Same null handling as the features count: a null or empty name array becomes
        // NullOrBlankValue, and three names give "3".
        val sharedLibraries = packageManager.systemSharedLibraryNames?.toList() ?: emptyList()

        val sharedLibrariesCount: Result = if (sharedLibraries.isNotEmpty()) {
            Result.Success(sharedLibraries.size.toString())
        } else {
            Result.Failure(DataParameterUnavailability.NullOrBlankValue)
        }

        return DeviceDataImpl("System shared library names", "A128", sharedLibrariesCount)
    }
}
