package vi.mdf.nodsl.modeling.util.transfer;

/**
 * Interface, which decides how to define consecutive numbers between the names
 * of created model elements when concurrent elements are created/copied.
 */
public interface ICopyGenerateNameHandler
{
  /**
   * Returns the prefix that should be used for all copies.
   */
  public String getPrefixToUse();

  /**
   * Returns the postfix that should be used for all copies.
   */
  public String getPostfixToUse();

  /**
   * Should automatic number generation be active.
   */
  public boolean isAutomaticNumberGenerationActive();
}
