/*
 * Finds keywords in text with a trie that has failure links. walk starts at the root on each call,
 * advances one character at a time through nextState, and hands every keyword ending at the
 * current position to a MatchHandler. search gathers those matches in a MatchCollector. Then,
 * depending on SearchConfig, it drops matches next to letters, matches not bounded by whitespace
 * or the text ends, and overlapping matches, in that order, all on the same list.
 */
package com.huawei.multimedia.camerakit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * KeywordSearcher
 */
public class KeywordSearcher {
    private TrieNode root = new TrieNode();

    private SearchConfig config = new SearchConfig();

    /**
     * Searches the compiled search tree for the specified string and returns all keywords that match.
     *
     * @param text The string to be searched.
     * @return A collection of matches or an empty collection.
     * @see KeywordMatch
     */
    public Collection<KeywordMatch> search(CharSequence text) {
        // The collector's list is filtered in place below and returned as is.
        final MatchCollector matchCollector = new MatchCollector();
        walk(text, matchCollector);
        List<KeywordMatch> matches = matchCollector.getMatches();

        if (config.isWholeWordsAlphabetic()) {
            removeAlphabeticNeighbors(text, matches);
        }

        if (config.isWholeWordsWhitespace()) {
            removeUnboundedMatches(text, matches);
        }

        if (!config.isAllowOverlaps()) {
            // The raw casts let the KeywordMatch list pass as the library's Intervalable list, and
            // removeOverlaps prunes that same list.
            org.ahocorasick.interval.IntervalTree intervalTree =
                new org.ahocorasick.interval.IntervalTree((List) matches);
            intervalTree.removeOverlaps((List) matches);
        }
        return matches;
    }

    /**
     * Walks the compiled search tree through the specified string and reports intermediate results through the
     * provided handler.
     *
     * @param text   The string to be searched.
     * @param handler The object, which receives the search results.
     * @see MatchHandler
     */
    public void walk(CharSequence text, MatchHandler handler) {
        TrieNode activeState = root;
        for (int position = 0; position < text.length(); position++) {
            Character currentChar = text.charAt(position);
            if (config.isCaseInsensitive()) {
                // Only the text character is lowercased; nothing here changes keyword case.
                currentChar = Character.toLowerCase(currentChar);
            }

            activeState = nextState(activeState, currentChar);
            // All keywords ending at this position are still reported before stopping.
            if (emitMatches(position, activeState, handler) && config.isStopAtFirstMatch()) {
                return;
            }
        }
    }

    private boolean hasAlphabeticNeighbor(CharSequence text, KeywordMatch match) {
        boolean hasLeftNeighbor =
            match.getStart() != 0 && Character.isAlphabetic(text.charAt(match.getStart() - 1));
        // getEnd is the inclusive last index, so the right neighbour sits at end + 1; for "cats"
        // and the match "cat" at 0..2, index 3 holds 's' and the match is dropped.
        boolean hasRightNeighbor =
            match.getEnd() + 1 != text.length() && Character.isAlphabetic(text.charAt(match.getEnd() + 1));

        return hasLeftNeighbor || hasRightNeighbor;
    }

    private void removeAlphabeticNeighbors(CharSequence text, List<KeywordMatch> matchList) {
        List<KeywordMatch> matchesWithNeighbors = new ArrayList<>();
        for (KeywordMatch match : matchList) {
            if (hasAlphabeticNeighbor(text, match)) {
                matchesWithNeighbors.add(match);
            }
        }

        // Removal runs in a second loop because removing entries while iterating matchList would
        // throw ConcurrentModificationException.
        for (KeywordMatch match : matchesWithNeighbors) {
            matchList.remove(match);
        }
    }

    private void removeUnboundedMatches(CharSequence text, List<KeywordMatch> matchList) {
        long maxPosition = text.length();
        List<KeywordMatch> unboundedMatches = new ArrayList<>();
        for (KeywordMatch match : matchList) {
            // In "a cat." the match "cat" at 2..4 has a space on its left, but '.' at 5 is not
            // whitespace, so it is dropped.
            boolean hasLeftBoundary =
                match.getStart() == 0 || Character.isWhitespace(text.charAt(match.getStart() - 1));
            boolean hasRightBoundary =
                match.getEnd() + 1 == maxPosition || Character.isWhitespace(text.charAt(match.getEnd() + 1));

            if (!hasLeftBoundary || !hasRightBoundary) {
                unboundedMatches.add(match);
            }
        }

        for (KeywordMatch unbounded : unboundedMatches) {
            matchList.remove(unbounded);
        }
    }

    private TrieNode nextState(TrieNode currentState, Character character) {
        TrieNode nextState = currentState.getChild(character);
        TrieNode failureState = currentState;
        // A missing child sends the search up the failure links. The root returns itself for
        // unknown characters, so the loop ends there, provided each failure chain reaches the
        // root.
        while (nextState == null) {
            failureState = failureState.getFailure();
            nextState = failureState.getChild(character);
        }
        return nextState;
    }

    private boolean emitMatches(int position, TrieNode state, MatchHandler handler) {
        boolean isMatchFound = false;
        Collection<String> outputs = state.getOutputs();
        if (outputs != null && !outputs.isEmpty()) {
            for (String keyword : outputs) {
                // The start is derived from the inclusive end: the keyword "he" ending at position
                // 5 starts at 5 - 2 + 1 = 4.
                handler.handleMatch(new KeywordMatch(position - keyword.length() + 1, position, keyword));
                isMatchFound = true;
            }
        }
        return isMatchFound;
    }
}
