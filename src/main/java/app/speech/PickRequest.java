/*
 * Holds one pending pick: the MethodResult to answer, the request kind, and optional contents to
 * save. Equality and hashing go by these three values, and PickerTask relies on equals to match a
 * finished task against the picker's current request.
 */
package app.speech;

import java.util.Arrays;

import plugin.MethodResult;

import kotlin.jvm.internal.Intrinsics;

public final class PickRequest {
    public final MethodResult result;
    public final String kind;
    /**
     * Null for load requests; when set, PickerTask writes these bytes instead of reading.
     */
    public final byte[] contents;

    public PickRequest(MethodResult result, String kind, byte[] contents) {
        Intrinsics.checkNotNullParameter(kind, "kind");
        this.result = result;
        this.kind = kind;
        this.contents = contents;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (!(obj instanceof PickRequest)) {
                return false;
            }
            PickRequest pickRequest = (PickRequest) obj;
            if (!this.result.equals(pickRequest.result)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.kind, pickRequest.kind)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.contents, pickRequest.contents)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // The hash is (result hash * 31 + kind hash) * 31 + contents hash, with 0 for null
        // contents.
        int hashCode = (this.kind.hashCode() + (this.result.hashCode() * 31)) * 31;
        byte[] bytes = this.contents;
        int contentsHash = 0;
        if (bytes != null) {
            contentsHash = Arrays.hashCode(bytes);
        }
        return hashCode + contentsHash;
    }

    @Override
    public final String toString() {
        byte[] bytes = this.contents;
        // Every byte of contents is printed, so a large save request gives a long string.
        String arrays = Arrays.toString(bytes);
        return "Request(result=" + this.result + ", kind=" + this.kind + ", contents=" + arrays + ")";
    }
}
