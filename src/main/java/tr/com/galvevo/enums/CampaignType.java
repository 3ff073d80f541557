/*
 * Lists the campaign kinds and lets Android pass them in a Parcel, writing each constant as its
 * ordinal and reading it back by indexing values(), so the declaration order below fixes each
 * constant's encoded number.
 */
package tr.com.galvevo.enums;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * CampaignType enum for android usage
 *
 */
public enum CampaignType implements Parcelable {
    INDIVIDUAL, INDIVIDUAL_PAID, INTITUTIONAL, PROMOTION;

    public static final Parcelable.Creator<CampaignType> CREATOR = new Parcelable.Creator<CampaignType>() {
        public CampaignType createFromParcel(final Parcel in) {
            // An int outside 0..3 throws ArrayIndexOutOfBoundsException; for example, 1 gives
            // INDIVIDUAL_PAID.
            return CampaignType.values()[in.readInt()];
        }

        public CampaignType[] newArray(final int size) {
            return new CampaignType[size];
        }
    };

    /*
     * (non-Javadoc)
     *
     * @see android.os.Parcelable#describeContents()
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
     */
    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        out.writeInt(ordinal());
    }
}
