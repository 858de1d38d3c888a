package co.solvilix.android.threeds.parameters

/**
 * Configuration handed to SdkInitializer.initialize; the SDK reads its settings from ThreeDSConfig.
 */
class ConfigParameters
