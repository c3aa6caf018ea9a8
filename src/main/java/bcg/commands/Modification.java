/*
 * Declares an empty class that has no fields or methods.
 */
package bcg.commands;

public class Modification {
}
