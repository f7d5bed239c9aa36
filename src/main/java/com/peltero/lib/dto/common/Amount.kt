/*
 * A monetary amount as a decimal value with a currency code, plus a serializer that carries
 * BigDecimal as text.
 */
package com.peltero.lib.dto.common

import java.math.BigDecimal
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

@Serializable
data class Amount(
  @Serializable(with = BigDecimalSerializer::class) val value: BigDecimal,
  val currency: String
)

/**
 * Writes the value as its plain decimal text, so no precision is lost.
 */
object BigDecimalSerializer : KSerializer<BigDecimal> {
  /**
   * It is declared as a string primitive, so formats such as JSON write a quoted string like
   * "12.50", never a number.
   */
  override val descriptor = PrimitiveSerialDescriptor("BigDecimal", PrimitiveKind.STRING)

  /**
   * toPlainString avoids exponent notation, so a value of 1E+3 is written as 1000.
   */
  override fun serialize(encoder: Encoder, value: BigDecimal) = encoder.encodeString(value.toPlainString())

  /**
   * Text that is not a decimal number makes the BigDecimal constructor throw
   * NumberFormatException.
   */
  override fun deserialize(decoder: Decoder): BigDecimal = BigDecimal(decoder.decodeString())
}
