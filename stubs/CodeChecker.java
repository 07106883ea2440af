/**
 * Stand-in for the outside SMS billing SDK, which cannot be had here. It sends no message and
 * charges nothing: every purchase check answers unpaid. Only a test may set paid for its own run.
 */
public class CodeChecker {
   public static boolean paid = false;

   public static boolean verify(String code, int level) {
      return paid;
   }
}
