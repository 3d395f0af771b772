/*
 * Document origins; value() lowercases the name, so TALREREL gives "talrerel" and EXTERNAL gives
 * "external".
 */
package com.talrerel.osmose.core.model.enums.documents

/** Who made a document: the backend's own documents are TALREREL. */
enum class InternalType {
    TALREREL,
    EXTERNAL;

    /** The value stored in the documents' internal_type column. */
    fun value(): String = name.lowercase()
}
