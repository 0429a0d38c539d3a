package mapper

import com.dalteza.fusionapplication.customview.formfields.FormFieldValue
import com.dalteza.fusionapplication.data.model.request.adhocorder.CaptureFieldsModel
import com.dalteza.fusionapplication.data.model.request.adhocorder.CaptureFieldsOption

/**
 * Turns the values of a custom-fields form (field id -> FormFieldValue) into the capture_fields
 * of a request: text and numbers as value, chosen options with their quantities as options, and
 * uploaded images as files (with their caption as value). Fields without a value are left out.
 */
object CaptureFieldsMapper {

    @JvmStatic
    fun toCaptureFields(fields: Map<String, FormFieldValue>?): List<CaptureFieldsModel> =
        fields.orEmpty().filterValues { it.hasValue() }.map { (id, value) ->
            when (value) {
                is FormFieldValue.StringValue -> CaptureFieldsModel(id, value.data, null)
                is FormFieldValue.NumberValue -> CaptureFieldsModel(id, value.data.toString(), null)
                is FormFieldValue.ListValue -> CaptureFieldsModel(id, null,
                    value.data.map { CaptureFieldsOption(it.first, it.second.toString()) })
                is FormFieldValue.SelectionValue -> CaptureFieldsModel(id, null,
                    listOf(CaptureFieldsOption(value.data.first, value.data.second.toString())))
                is FormFieldValue.ImagesValue -> CaptureFieldsModel(id, value.text, null, value.remoteIds)
                FormFieldValue.EmptyValue -> CaptureFieldsModel(id, null, null)
            }
        }

    @JvmStatic
    fun mapCaptureFields(fields: Map<String, FormFieldValue>?): List<CaptureFieldsModel> = toCaptureFields(fields)
}
