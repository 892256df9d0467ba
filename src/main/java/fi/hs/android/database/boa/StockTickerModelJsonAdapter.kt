/*
 * Reads and writes a StockTickerModel as a JSON object with "stockDataUrl" and "stockInstruments".
 * The list goes through a list adapter resolved from moshi for StockInstrumentModel elements.
 * While reading, mask0 records whether the defaulted list was present. After the object closes,
 * that record selects either the plain constructor or a cached reflective one that fills in the
 * omitted default.
 */
package fi.hs.android.database.boa

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class StockTickerModelJsonAdapter(moshi: Moshi) : JsonAdapter<StockTickerModel>() {
  private val options: JsonReader.Options = JsonReader.Options.of("stockDataUrl", "stockInstruments")

  private val stringAdapter: JsonAdapter<String> =
      moshi.adapter(String::class.java, emptySet(), "stockDataUrl")

  private val listOfStockInstrumentModelAdapter: JsonAdapter<List<StockInstrumentModel>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, StockInstrumentModel::class.java), emptySet(), "stockInstruments")

  /**
   * Cached after the first reflective lookup. Threads that race may each look it up, and the last
   * store remains.
   */
  @Volatile
  private var constructorRef: Constructor<StockTickerModel>? = null

  override fun toString(): String = buildString(38) {
    append("GeneratedJsonAdapter(").append("StockTickerModel").append(')')
  }

  override fun fromJson(reader: JsonReader): StockTickerModel {
    // All bits start set. Bit i stands for the i-th constructor parameter, and a set bit tells the
    // defaults constructor to use that parameter's default.
    var mask0 = -1
    var stockDataUrl: String? = null
    var stockInstruments: List<StockInstrumentModel>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> stockDataUrl = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("stockDataUrl", "stockDataUrl", reader)
        1 -> {
          // An explicit null list throws instead of becoming the empty default. Only a missing key
          // takes the default.
          stockInstruments = listOfStockInstrumentModelAdapter.fromJson(reader) ?: throw Util.unexpectedNull("stockInstruments", "stockInstruments", reader)
          // $mask = $mask and (1 shl 1).inv()
          mask0 = mask0 and 0x2.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // With "stockInstruments" present, only bit 1 is cleared, giving 0xfffffffd and the direct
    // call. The cast is sound there because the loop stored a non-null list. Without the key,
    // mask0 stays -1.
    if (mask0 == 0xfffffffd.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return StockTickerModel(
          stockDataUrl = stockDataUrl ?: throw Util.missingProperty("stockDataUrl", "stockDataUrl", reader),
          stockInstruments = stockInstruments as List<StockInstrumentModel>
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<StockTickerModel> = this.constructorRef ?: StockTickerModel::class.java.getDeclaredConstructor(String::class.java, List::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // stockInstruments may be null here; it is ignored because bit 1 is still set, so the empty
      // list default is used.
      return localConstructor.newInstance(
          stockDataUrl ?: throw Util.missingProperty("stockDataUrl", "stockDataUrl", reader),
          stockInstruments,
          mask0,
          /* DefaultConstructorMarker */ null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: StockTickerModel?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("stockDataUrl")
    stringAdapter.toJson(writer, value_.stockDataUrl)
    writer.name("stockInstruments")
    listOfStockInstrumentModelAdapter.toJson(writer, value_.stockInstruments)
    writer.endObject()
  }
}
