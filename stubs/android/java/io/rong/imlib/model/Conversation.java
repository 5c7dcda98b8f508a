// Stand-in for RongCloud IMLib's Conversation: only the conversation type the app uses.
package io.rong.imlib.model;

public class Conversation {

    public enum ConversationType {
        PRIVATE("private");

        private final String name;

        ConversationType(String name) {
            this.name = name;
        }

        /** Path segment used in the conversation Uri, e.g. "private". */
        public String getName() {
            return name;
        }
    }
}
