package fi.pridarel.core.authentication.data;

/**
 * A session token of one {@link TokenType}; subclasses decide when it counts as empty.
 */
public abstract class Token {
    private final String value;
    private final TokenType type;

    protected Token(String value, TokenType type) {
        this.value = value;
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public TokenType getType() {
        return type;
    }

    public abstract boolean isEmpty();
}
