/*
 * Declares a public class in bcg.color that has no fields, constructors or methods.
 */
package bcg.color;

public class CmykColorModel
{
}
