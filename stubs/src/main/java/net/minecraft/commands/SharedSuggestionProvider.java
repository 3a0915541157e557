// Stand-in for Minecraft 1.20.1's SharedSuggestionProvider, written for this mod's calls.
package net.minecraft.commands;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

public interface SharedSuggestionProvider {
    /**
     * Offers the candidates matching what was typed, ignoring case: at their start or, as vanilla
     * does, at the start of any '_'-separated part.
     */
    static CompletableFuture<Suggestions> m_82981_(Stream<String> candidates, SuggestionsBuilder builder) {
        String typed = builder.getRemaining().toLowerCase(Locale.ROOT);
        candidates.filter(candidate -> {
            String lower = candidate.toLowerCase(Locale.ROOT);
            return lower.startsWith(typed) || lower.contains("_" + typed);
        }).forEach(builder::suggest);
        return builder.buildFuture();
    }
}
