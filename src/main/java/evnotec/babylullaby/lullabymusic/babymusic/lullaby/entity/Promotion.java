/*
 * Holds one promotion record (an integer id, a SKU id and display strings such as title, message,
 * call to action and detail) and lets it travel between Android components as a Parcel. The
 * no-argument constructor and setters fill it for ordinary use. writeToParcel and the Parcel
 * constructor, reached through CREATOR, carry every field across in a single fixed order.
 */
package evnotec.babylullaby.lullabymusic.babymusic.lullaby.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Promotion implements Parcelable {

    /**
     * Android uses this to rebuild instances: createFromParcel delegates to the protected Parcel
     * constructor, and newArray returns an array of nulls of the requested size.
     */
    public static final Creator<Promotion> CREATOR = new Creator<Promotion>() {
        @Override
        public Promotion createFromParcel(Parcel in) {
            return new Promotion(in);
        }

        @Override
        public Promotion[] newArray(int size) {
            return new Promotion[size];
        }
    };
    private String flag;
    private int id;
    private String title;
    private String msg;
    private String skuId;
    private String cta;
    private String saved;
    private String detail;

    public Promotion() {
    }

    public String getCta() {
        return cta;
    }

    public String getDetail() {
        return detail;
    }

    public String getFlag() {
        return flag;
    }

    public int getId() {
        return id;
    }

    public String getMsg() {
        return msg;
    }

    public String getSaved() {
        return saved;
    }

    public String getSkuId() {
        return skuId;
    }

    public String getTitle() {
        return title;
    }

    public void setCta(String cta) {
        this.cta = cta;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setSaved(String saved) {
        this.saved = saved;
    }

    public void setSkuId(String skuId) {
        this.skuId = skuId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int describeContents() {
        // Zero because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must stay identical to the read order in the Parcel constructor,
        // since a Parcel has no field names. Adding or moving a field on only one side makes every
        // later field read the wrong value.
        dest.writeString(flag);
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(msg);
        dest.writeString(skuId);
        dest.writeString(cta);
        dest.writeString(saved);
        dest.writeString(detail);
    }

    protected Promotion(Parcel in) {
        flag = in.readString();
        id = in.readInt();
        title = in.readString();
        msg = in.readString();
        skuId = in.readString();
        cta = in.readString();
        saved = in.readString();
        detail = in.readString();
    }
}
