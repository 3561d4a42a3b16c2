package io.aida.plato.activities.posts;

/**
 * An entry that reaches the app on the event bus: a post, a feed or filter entry, or a contact's
 * update, by its type, with its JSON.
 */
public final class ContactEvent {
    private final String type;
    private final String data;

    public ContactEvent(String type, String data) {
        this.type = type;
        this.data = data;
    }

    public String getType() {
        return type;
    }

    public String getData() {
        return data;
    }
}
