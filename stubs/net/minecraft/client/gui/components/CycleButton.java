// Stand-in for Minecraft's CycleButton: each press moves to the next value and tells the listener. It always shows
// the value alone.
package net.minecraft.client.gui.components;

import java.util.List;
import java.util.function.Function;

import net.minecraft.network.chat.Component;

public class CycleButton<T> extends Button {
    private final List<T> values;
    private final Function<T, Component> toText;
    private final OnValueChange<T> listener;
    private int index;

    private CycleButton(int x, int y, int width, int height, Builder<T> builder, OnValueChange<T> listener) {
        super(x, y, width, height, builder.toText.apply(builder.initial), button -> {});
        this.values = builder.values;
        this.toText = builder.toText;
        this.listener = listener;
        this.index = values.indexOf(builder.initial);
    }

    public static <T> Builder<T> builder(Function<T, Component> toText) {
        return new Builder<>(toText);
    }

    public T getValue() { return values.get(index); }

    @Override
    public void onPress() {
        // Always steps forward and wraps to the first value; Minecraft steps backward while Shift
        // is held.
        index = (index + 1) % values.size();
        setMessage(toText.apply(getValue()));
        listener.onValueChange(this, getValue());
    }

    public interface OnValueChange<T> {
        void onValueChange(CycleButton<T> button, T value);
    }

    public static class Builder<T> {
        private final Function<T, Component> toText;
        private List<T> values;
        private T initial;

        private Builder(Function<T, Component> toText) {
            this.toText = toText;
        }

        public Builder<T> withValues(List<T> values) {
            this.values = values;
            return this;
        }

        public Builder<T> withInitialValue(T value) {
            this.initial = value;
            return this;
        }

        public Builder<T> displayOnlyValue() {
            return this;
        }

        public CycleButton<T> create(int x, int y, int width, int height, Component label, OnValueChange<T> listener) {
            return new CycleButton<>(x, y, width, height, this, listener);
        }
    }
}
