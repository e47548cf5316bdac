package app.quavafen.di

import com.google.gson.annotations.SerializedName

class QuavaFenRestResponse(
    @SerializedName("action")
    private val action: String = "",

    @SerializedName("data")
    private val data: List<QuavaFenRestJob> = emptyList(),

    @SerializedName("status")
    val status: Int = 1,

    @SerializedName("failReason")
    val failReason: String = "",

    @SerializedName("retry")
    private val retry: Boolean = false,

    @SerializedName("guid")
    private val guid: String = "",

    val disabled: Boolean = false
) {
    /**
     * Read-only view of the parsed "data" list of jobs.
     */
    val jobs: List<QuavaFenRestJob>
        get() = this.data

    /**
     * Only status 0 counts as success, so the constructor default of 1 reads as failure.
     */
    val isSuccess: Boolean
        get() = status == 0

////////////////////////////////////////////////////////////////////////////////////////////////
//region Equality and Hash Code
    ////////////////////////////////////////////////////////////////////////////////////////////////

    override fun equals(other: Any?): Boolean {
        // Same instance is equal without comparing fields.
        if (this === other) {
            return true
        }

        if (other !is QuavaFenRestResponse) {
            return false
        }

        // The is-check above already rules out null, so the !! below cannot throw.
        val that = other as QuavaFenRestResponse?

        if (action != that!!.action) {
            return false
        }
        if (data != that.data) {
            return false
        }
        if (status != that.status) {
            return false
        }
        if (failReason != that.failReason) {
            return false
        }
        if (retry != that.retry) {
            return false
        }
        return guid == that.guid
    }

    /**
     * Hashes the same six fields equals compares, so equal responses always hash equally.
     */
    override fun hashCode(): Int {
        var result = action.hashCode()
        result = 31 * result + data.hashCode()
        result = 31 * result + status
        result = 31 * result + failReason.hashCode()
        result = 31 * result + if (retry) 1 else 0
        result = 31 * result + guid.hashCode()
        return result
    }

//endregion

    override fun toString(): String {
        // Includes private fields such as guid and retry, which have no public getters.
        return "QuavaFenRestResponse(action=$action, data=$data, status=$status, failReason=$failReason, retry=$retry, guid=$guid)"
    }
}
