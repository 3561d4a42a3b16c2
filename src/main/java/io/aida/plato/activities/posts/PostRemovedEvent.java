package io.aida.plato.activities.posts;

/** A timeline entry, by its type and JSON, that was deleted. */
public final class PostRemovedEvent {
    private final String type;
    private final String data;

    public PostRemovedEvent(String type, String data) {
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
