package sdk.threeds.core.util.keys

enum class KeyType { RSA, EC }
