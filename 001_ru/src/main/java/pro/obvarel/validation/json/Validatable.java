package pro.obvarel.validation.json;

/**
 * An object that checks its own fields after it was read from JSON.
 */
public interface Validatable {

    void validate() throws ObjectNotValidException;
}
