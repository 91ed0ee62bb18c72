package event;

/**
 * A bus event told apart by its int type, with a value whose class depends on the type (a String
 * URL for 105 and 1201, an Integer visibility for 1202, none for most others).
 */
public class AnimationEvent {

    private int type;
    private Object value;

    /**
     * The type and value are set afterwards with setData.
     */
    public AnimationEvent() {
    }

    public AnimationEvent(int type) {
        this.type = type;
    }

    public void setData(Object value, int type) {
        this.value = value;
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public Object getValue() {
        return value;
    }
}
