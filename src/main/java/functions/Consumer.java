package functions;

/**
 * Takes one result, such as a JSON answer for the page.
 */
public interface Consumer {
    void accept(Object obj);
}
