// Stand-in (stubs/) for Brigadier's CommandDispatcher: a tree of literals and arguments that parses a
// command word by word, runs the command of the node it ends on, and completes the word being typed.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    /**
     * Brigadier's register builds a node and returns it, but here the builder itself is kept as
     * the tree node and nothing is returned.
     */
    public void register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        String[] words = input.trim().split(" +");
        ArgumentBuilder<S, ?> node = walk(words, words.length, arguments);
        if (node == null || node.getCommand() == null) throw new CommandSyntaxException("Unknown or incomplete command");
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    /** The completions for the last word of the input, which may be empty. */
    @SuppressWarnings("unchecked")
    public List<String> suggest(String input, S source) throws CommandSyntaxException {
        // Brigadier's dispatcher has no such method; it completes input through parse and
        // getCompletionSuggestions.
        Map<String, Object> arguments = new HashMap<>();
        String[] words = input.split(" ", -1);
        ArgumentBuilder<S, ?> node = walk(words, words.length - 1, arguments);
        String partial = words[words.length - 1];
        List<String> out = new ArrayList<>();
        for (ArgumentBuilder<S, ?> child : node == null ? roots : node.getChildren()) {
            if (child instanceof LiteralArgumentBuilder<?> literal && literal.getLiteral().startsWith(partial)) {
                out.add(literal.getLiteral());
            } else if (child instanceof RequiredArgumentBuilder<?, ?> argument && argument.getSuggestionsProvider() != null) {
                SuggestionProvider<S> provider = (SuggestionProvider<S>) argument.getSuggestionsProvider();
                out.addAll(provider.getSuggestions(new CommandContext<>(source, arguments), new SuggestionsBuilder(partial))
                        .join().getList());
            }
        }
        return out;
    }

    /** Follows the first count words down the tree (null: the root); a greedy argument takes all the rest. */
    private ArgumentBuilder<S, ?> walk(String[] words, int count, Map<String, Object> arguments)
            throws CommandSyntaxException {
        ArgumentBuilder<S, ?> node = null;
        for (int i = 0; i < count; i++) {
            node = child(node == null ? roots : node.getChildren(), words, i, arguments);
            if (node instanceof RequiredArgumentBuilder<?, ?> argument && argument.getType().greedy()) break;
        }
        return node;
    }

    private ArgumentBuilder<S, ?> child(List<ArgumentBuilder<S, ?>> children, String[] words, int i,
            Map<String, Object> arguments) throws CommandSyntaxException {
        for (ArgumentBuilder<S, ?> child : children) {
            if (child instanceof LiteralArgumentBuilder<?> literal && literal.getLiteral().equals(words[i])) return child;
        }
        // Only the first argument child is tried, with no fallback to a sibling when parsing
        // throws, whereas Brigadier's parser tries each child.
        for (ArgumentBuilder<S, ?> child : children) {
            if (child instanceof RequiredArgumentBuilder<?, ?> argument) {
                String input = argument.getType().greedy()
                        ? String.join(" ", Arrays.copyOfRange(words, i, words.length)) : words[i];
                arguments.put(argument.getName(), argument.getType().parse(input));
                return child;
            }
        }
        throw new CommandSyntaxException(children.isEmpty() ? "Incorrect argument for command"
                : "Unknown or incomplete command");
    }
}
