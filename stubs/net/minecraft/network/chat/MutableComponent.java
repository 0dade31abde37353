// Stand-in for Minecraft 1.21.1's net.minecraft.network.chat.MutableComponent (plain, for this mod's build and launcher).
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.UnaryOperator;

/** A component that can be styled and appended to. */
public class MutableComponent implements Component {
    private final String text;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String text) {
        this.text = text;
    }

    @Override
    public String getString() {
        StringBuilder builder = new StringBuilder(text);
        for (Component sibling : siblings) {
            builder.append(sibling.getString());
        }
        return builder.toString();
    }

    /** Visits this component's own text, then its siblings', each with its style merged over its parents'. */
    @Override
    public <T> Optional<T> visit(FormattedText.StyledContentConsumer<T> consumer, Style parentStyle) {
        Style merged = style.applyTo(parentStyle);
        if (!text.isEmpty()) {
            Optional<T> result = consumer.accept(merged, text);
            if (result.isPresent()) {
                return result;
            }
        }
        for (Component sibling : siblings) {
            Optional<T> result = sibling.visit(consumer, merged);
            if (result.isPresent()) {
                return result;
            }
        }
        return Optional.empty();
    }

    public MutableComponent setStyle(Style style) {
        this.style = style;
        return this;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    /** Sets what {@code style} sets, keeping the rest of this component's style. */
    public MutableComponent withStyle(Style style) {
        return setStyle(style.applyTo(this.style));
    }

    public MutableComponent withStyle(UnaryOperator<Style> modifier) {
        return setStyle(modifier.apply(style));
    }

    public MutableComponent withStyle(ChatFormatting format) {
        return setStyle(style.applyFormat(format));
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        Style result = style;
        for (ChatFormatting format : formats) {
            result = result.applyFormat(format);
        }
        return setStyle(result);
    }
}
