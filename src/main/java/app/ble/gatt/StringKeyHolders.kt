/*
 * Singleton objects with no state, each with one to four no-argument functions. The @JvmStatic
 * mark also compiles every function to a static method, so Java callers write CharKeyA.key()
 * rather than going through INSTANCE.
 */
package app.ble.gatt

// Stand-ins for the key holders of the string decoders in StringDecoder.kt. They hold no key: each
// answers 0, so that the callers compile and run; nothing is decoded with them.

object BetaKey { @JvmStatic fun value(): Int = 0 }
/**
 * CharKeyA, CharKeyB and CharKeyD each pair key and seed with one numbered key function and one
 * numbered value function. The numbers differ from object to object, so a caller must use the
 * exact name each object declares.
 */
object CharKeyA { @JvmStatic fun key(): Int = 0; @JvmStatic fun key4(): Int = 0; @JvmStatic fun seed(): Int = 0; @JvmStatic fun value2(): Int = 0 }
object CharKeyAlpha { @JvmStatic fun value(): Int = 0 }
object CharKeyB { @JvmStatic fun key(): Int = 0; @JvmStatic fun key2(): Int = 0; @JvmStatic fun seed(): Int = 0; @JvmStatic fun value3(): Int = 0 }
object CharKeyBeta { @JvmStatic fun value(): Int = 0 }
/**
 * CharKeyC offers only key and value1, with no seed, so a call to seed on it does not compile.
 */
object CharKeyC { @JvmStatic fun key(): Int = 0; @JvmStatic fun value1(): Int = 0 }
object CharKeyD { @JvmStatic fun key(): Int = 0; @JvmStatic fun key1(): Int = 0; @JvmStatic fun seed(): Int = 0; @JvmStatic fun value4(): Int = 0 }
object CharKeyDelta { @JvmStatic fun value(): Int = 0 }
object CharKeyGamma { @JvmStatic fun value(): Int = 0 }
/**
 * The suffixes 13f1, 26bf, 4199 and 6e68 each appear on five objects: CharMask, CipherKey,
 * CipherSeed, KeySeed and XorKey. Every object in these groups exposes only value().
 */
object CharMask13f1 { @JvmStatic fun value(): Int = 0 }
object CharMask26bf { @JvmStatic fun value(): Int = 0 }
object CharMask4199 { @JvmStatic fun value(): Int = 0 }
object CharMask6e68 { @JvmStatic fun value(): Int = 0 }
object CipherKey13f1 { @JvmStatic fun value(): Int = 0 }
object CipherKey26bf { @JvmStatic fun value(): Int = 0 }
object CipherKey4199 { @JvmStatic fun value(): Int = 0 }
object CipherKey6e68 { @JvmStatic fun value(): Int = 0 }
/**
 * CipherKeyTable, CipherMaskTable, CipherKeys, CipherMasks and CipherSalts answer through key,
 * mask or current rather than value, so a call must match the name each one declares.
 */
object CipherKeyTable { @JvmStatic fun key(): Int = 0 }
object CipherKeys { @JvmStatic fun current(): Int = 0 }
object CipherMaskTable { @JvmStatic fun mask(): Int = 0 }
object CipherMasks { @JvmStatic fun current(): Int = 0 }
object CipherSalts { @JvmStatic fun current(): Int = 0 }
object CipherSeed13f1 { @JvmStatic fun value(): Int = 0 }
object CipherSeed26bf { @JvmStatic fun value(): Int = 0 }
object CipherSeed4199 { @JvmStatic fun value(): Int = 0 }
object CipherSeed6e68 { @JvmStatic fun value(): Int = 0 }
object DeltaKey { @JvmStatic fun value(): Int = 0 }
/**
 * Extract0, Extract1 and Extract12 all answer through mask().
 */
object Extract0 { @JvmStatic fun mask(): Int = 0 }
object Extract1 { @JvmStatic fun mask(): Int = 0 }
object Extract12 { @JvmStatic fun mask(): Int = 0 }
/**
 * The ordinal holders split by function name: FirstCharKey to FourthCharKey expose seed(), while
 * FirstKeySeed to FourthKeySeed expose value().
 */
object FirstCharKey { @JvmStatic fun seed(): Int = 0 }
object FirstKeySeed { @JvmStatic fun value(): Int = 0 }
object FourthCharKey { @JvmStatic fun seed(): Int = 0 }
object FourthKeySeed { @JvmStatic fun value(): Int = 0 }
object GammaKey { @JvmStatic fun value(): Int = 0 }
object KeyMask { @JvmStatic fun value(): Int = 0 }
object KeySeed { @JvmStatic fun value(): Int = 0 }
object KeySeed13f1 { @JvmStatic fun value(): Int = 0 }
object KeySeed26bf { @JvmStatic fun value(): Int = 0 }
object KeySeed4199 { @JvmStatic fun value(): Int = 0 }
object KeySeed6e68 { @JvmStatic fun value(): Int = 0 }
object KeyShift { @JvmStatic fun value(): Int = 0 }
object MaskKey { @JvmStatic fun key(): Int = 0 }
object MaskSource { @JvmStatic fun mask(): Int = 0 }
object PadSource { @JvmStatic fun pad(): Int = 0 }
object PrimaryKeySource { @JvmStatic fun value(): Int = 0 }
/**
 * PrimaryStringKey answers both primaryKey() and value(). SecondaryStringKey and TertiaryStringKey
 * have only secondaryKey() and tertiaryKey(), and QuaternaryStringKey has only value().
 */
object PrimaryStringKey { @JvmStatic fun primaryKey(): Int = 0; @JvmStatic fun value(): Int = 0 }
object QuaternaryStringKey { @JvmStatic fun value(): Int = 0 }
object SaltSource { @JvmStatic fun salt(): Int = 0 }
object SecondCharKey { @JvmStatic fun seed(): Int = 0 }
object SecondKeySeed { @JvmStatic fun value(): Int = 0 }
object SecondaryKeySource { @JvmStatic fun value(): Int = 0 }
object SecondaryStringKey { @JvmStatic fun secondaryKey(): Int = 0 }
object SeedKey { @JvmStatic fun key(): Int = 0 }
object SeedSource { @JvmStatic fun seed(): Int = 0 }
object StringKeyAlpha { @JvmStatic fun value(): Int = 0 }
object StringKeyBeta { @JvmStatic fun value(): Int = 0 }
object StringKeyDelta { @JvmStatic fun value(): Int = 0 }
object StringKeyGamma { @JvmStatic fun value(): Int = 0 }
object TertiaryKeySource { @JvmStatic fun value(): Int = 0 }
object TertiaryStringKey { @JvmStatic fun tertiaryKey(): Int = 0 }
object ThirdCharKey { @JvmStatic fun seed(): Int = 0 }
object ThirdKeySeed { @JvmStatic fun value(): Int = 0 }
object XorKey13f1 { @JvmStatic fun value(): Int = 0 }
object XorKey26bf { @JvmStatic fun value(): Int = 0 }
object XorKey4199 { @JvmStatic fun value(): Int = 0 }
object XorKey6e68 { @JvmStatic fun value(): Int = 0 }
/**
 * XorKeyA has key, key3 and seed but no value function, unlike XorKeyPrimary, XorKeyQuaternary,
 * XorKeySecondary and XorKeyTertiary that follow it.
 */
object XorKeyA { @JvmStatic fun key(): Int = 0; @JvmStatic fun key3(): Int = 0; @JvmStatic fun seed(): Int = 0 }
object XorKeyPrimary { @JvmStatic fun value(): Int = 0 }
object XorKeyQuaternary { @JvmStatic fun value(): Int = 0 }
object XorKeySecondary { @JvmStatic fun value(): Int = 0 }
object XorKeyTertiary { @JvmStatic fun value(): Int = 0 }
/**
 * The four XorSeed objects expose seed() only.
 */
object XorSeedAlpha { @JvmStatic fun seed(): Int = 0 }
object XorSeedBeta { @JvmStatic fun seed(): Int = 0 }
object XorSeedDelta { @JvmStatic fun seed(): Int = 0 }
object XorSeedGamma { @JvmStatic fun seed(): Int = 0 }
