/*
 * Handles a calculator's key presses: onClick reads the pressed view's tag, edits the expression
 * kept in displayText, and posts display updates to the display view's queue. The expression is
 * stored with the locale decimal text from R.string.decimal, turned into '.' for parsing and back
 * before showing. Operator keys first evaluate a finished "a op b" and then append the new
 * operator. "=", "%" and "+/-" go through evaluateExpression, which applies one binary operation
 * with calculate, keeps the operator and second operand for a repeated "=", shows the expression
 * in the history view and appends it to a preference string. Scientific keys replace the last
 * number through applyFunction, and the "()" key opens a group or collapses an open one to its
 * value with closeGroup.
 */
package calculator.innovit.com.calculatrice;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import util.StringUtils;
import ui.CalculatorBinding;

/**
 * Acts as a click listener for keys whose view tags name their action; all state shared between
 * presses lives in the fields below.
 */
public class CalculatorController implements View.OnClickListener {
    /**
     * Tags of the scientific keys that apply at once to the last number on the display.
     */
    static final List<String> FUNCTIONS = Arrays.asList("x!", "sin", "cos", "tan", "ln", "log", "1/x",
            "e<sup><small>x</small></sup>", "x<sup><small>2</small></sup>", "|x|");

    /**
     * Supplies the context for strings and preferences, and the main and history TextViews that
     * all output goes to.
     */
    private final CalculatorBinding binding;

    public CalculatorController(CalculatorBinding binding) {
        this.binding = binding;
    }
    boolean resultShown = false;
    /**
     * The expression as shown, in its locale decimal form; onClick rebuilds tempData from this
     * field and not from the TextView, so a shown "Error" is never parsed.
     */
    String displayText = "0";
    /**
     * The operator and second operand of the last evaluated expression, such as "+3" after "5+3";
     * a repeated "=" appends it to the result, and a second AC in a row clears it.
     */
    String lastOperand = "";
    /**
     * True after "=" until an operator key is pressed; while true, another "=" repeats lastOperand
     * instead of evaluating the display as it stands.
     */
    boolean equalsPressed = false;
    /**
     * The expression last evaluated, shown in the history view.
     */
    String historyText;

    @Override
    public void onClick(View v) {
        // The tag alone picks the branch below; an empty tag removes the last character.
        String operation = v.getTag().toString();
        // All parsing works on '.', so the R.string.decimal text is swapped to '.' here, and every
        // branch swaps it back before display.
        String tempData = displayText.replace(binding.getcontext().getString(R.string.decimal), ".");
        // y^x is the binary operator "^", worked out like the other four.
        if (operation.equals("y<sup><small>x</small></sup>")) {
            operation = "^";
        }
        // A closed group is replaced by its value at once, so "(" on the display means an open
        // group. An operator typed inside it acts on the group's own text: "2x(3+4" then "x" gives
        // "2x(7x".
        if (tempData.contains("(") && operation.matches("[-+x÷^]")) {
            equalsPressed = false;
            // Index just past the first "(", so the kept prefix includes it; any later "(" is
            // treated as part of the group's text.
            int groupStart = tempData.indexOf("(") + 1;
            displayText = StringUtils.substringRange(tempData, 0, groupStart)
                    + applyOperator(v, operation, StringUtils.substringFrom(tempData, groupStart));
            displayText = displayText.replace(".", binding.getcontext().getString(R.string.decimal));

            // The update is posted, so the view shows displayText as it stands when the view's
            // queue runs the task.
            binding.getdisplay().post(() -> showResult());
            return;
        }
        // The whole expression goes to applyOperator, so a finished "a op b" is worked out before
        // the new operator goes on: "5+3" then "+" shows "8+". Clearing equalsPressed makes the
        // next "=" evaluate afresh.
        if(operation.equalsIgnoreCase("+"))
        {
            equalsPressed = false ;
            displayText = applyOperator(v, operation, tempData);
            displayText = displayText.replace(".", binding.getcontext().getString(R.string.decimal));

            binding.getdisplay().post(() -> showAfterAdd());
        }
        else if(operation.equalsIgnoreCase("-"))
        {
            equalsPressed = false ;
            displayText = applyOperator(v, operation, tempData);
            displayText = displayText.replace(".", binding.getcontext().getString(R.string.decimal));

            binding.getdisplay().post(() -> showAfterSubtract());
        }
        else if(operation.equalsIgnoreCase("x"))
        {
            equalsPressed = false ;
            displayText = applyOperator(v, operation, tempData);
            displayText = displayText.replace(".", binding.getcontext().getString(R.string.decimal));

            binding.getdisplay().post(() -> showAfterMultiply());
        }
        else if(operation.equalsIgnoreCase("÷") || operation.equals("^"))
        {
            // ÷ and ^ share one path; calculate tells them apart by the operator string.
            equalsPressed = false ;
            displayText = applyOperator(v, operation, tempData);
            displayText = displayText.replace(".", binding.getcontext().getString(R.string.decimal));

            binding.getdisplay().post(() -> showAfterDivide());
        }
        else if(operation.equalsIgnoreCase("="))
        {
            // "=" first closes a group that is still open: "2x(3+4" evaluates "2x7".
            if (tempData.contains("(")) {
                tempData = closeGroup(tempData);
                // closeGroup has already posted Error and set displayText to "0", so the press
                // ends here.
                if (tempData == null) {
                    return;
                }
                displayText = tempData.replace(".", binding.getcontext().getString(R.string.decimal));
            }
            // First "=": evaluate as shown. "5+3" shows 8 and leaves "+3" in lastOperand.
            if (!equalsPressed) {
                equalsPressed = true;
                resultShown = false;
               evaluateExpression(tempData);
            } else {
                resultShown = false;
                // Repeated "=": the result plus lastOperand is evaluated again, so 8 then "="
                // evaluates "8+3" and shows 11. Both parts are turned back to '.' before parsing.
                if (displayText.contains(binding.getcontext().getString(R.string.decimal))) {
                    displayText = displayText.replace(binding.getcontext().getString(R.string.decimal), ".") + lastOperand.replace(binding.getcontext().getString(R.string.decimal), ".");
                } else {
                    displayText = displayText + lastOperand;
                }
                evaluateExpression(displayText);
            }
        }
        else if (operation.equalsIgnoreCase(".")) {

            // Only the text after the first non-numeric character is checked, so a second '.' is
            // refused in that operand. 'E' counts as numeric for exponent results, and a leading
            // minus is the first operand's sign.
            int indexOfMatchingDecimal = indexOfMatch("(?<!^)[^0-9\\.E]", tempData);
            int startPosition;
           if (indexOfMatchingDecimal == -1) {
                startPosition = tempData.length();
            } else {
                startPosition = indexOfMatchingDecimal + 1;
            }
            // Keeps the start in range for empty text: index 0 gives 1, which is clamped back to
            // 0.
            if (startPosition > tempData.length()) {
                startPosition = tempData.length();
            }
            String lastNumber = StringUtils.substringFrom(tempData, startPosition);
            System.out.println("last char :: " + StringUtils.substringFrom(tempData, tempData.length() - 1));
            // Appends the key's own label: "5+2" takes it, while "5+2.5" is left unchanged because
            // its last number already has a '.'.
            if (!lastNumber.contains(".")) {
                tempData = tempData + ((TextView) v).getText().toString();
            }
            displayText = tempData;
            displayText = displayText.replace(".", binding.getcontext().getString(R.string.decimal));

            binding.getdisplay().post(() -> showAfterDecimal());
        }
        else if (operation.equalsIgnoreCase("")) {
            resultShown = false;
            tempData = removeLastChar(tempData);
            // Removing the only character leaves "0" instead of an empty display.
            displayText = tempData.length() > 0 ? tempData : "0";
            displayText = displayText.replace(".", binding.getcontext().getString(R.string.decimal));

            binding.getdisplay().post(() -> showAfterBackspace());
        } else if (operation.equalsIgnoreCase("AC")) {
            resultShown = false;
            // A second AC in a row, with the display already "0", also clears the history view and
            // the value repeated by "=".
            if (displayText.equals("0")) {
                binding.getdisplayHistory().post(() -> clearHistoryDisplay());
                lastOperand = "";
            }
            displayText = "0";
            displayText = displayText.replace(".", binding.getcontext().getString(R.string.decimal));

            binding.getdisplay().post(() -> showCleared());
        } else if (operation.equalsIgnoreCase("+/-")) {
            resultShown = false;
            // Sign change is done as multiplication through evaluateExpression: "5" becomes
            // "5x-1", which gives -5. A "0" is multiplied by 1, so it stays 0.
            if (tempData.equals("0"))
                tempData = tempData + "x1";
            else
                tempData = tempData + "x-1";

            evaluateExpression(tempData);

        } else if (operation.equalsIgnoreCase("%")) {
            // A single character, even one digit, is left unchanged.
            if (tempData.length() <= 1) {
                return;
            }
            String data = StringUtils.substringFrom(tempData, 1);

            int indexOfFirstOperation = indexOfMatch("[^0-9\\.]", data) + 1;
            System.out.println("indexOfFirstOperation : " + indexOfFirstOperation);
            // Splits before and after each of + - x ÷, so operators become their own tokens:
            // "50+10" gives [50, +, 10]. The ^ sign is not split on.
            String[] array = tempData.trim().split("(?<=[-+x÷])|(?=[-+x÷])");
            ArrayList<String> arrayList = new ArrayList<>();
            for (int i = 0; i < array.length; i++) {
                if (array[i].isEmpty()) {
                    continue;
                }
                // join scientific notation such as "1E", "-", "5" back into one operand
                if (i > 0 && (array[i].equals("-") && (array[i-1].contains("E")))) {
                    String str1 = array[i-1] + array[i] + array[i + 1] ;
                    str1 = "(" + str1 + ")";
                    arrayList.remove(i - 1);
                    arrayList.add(str1);
                    i++;
                } else {
                    arrayList.add(array[i]);
                }
            }
            array = arrayList.toArray(new String[arrayList.size()]);
            System.out.println("array ::: " + Arrays.toString(array));
            // One token is a lone number: "50" becomes "50%", which evaluateExpression works out
            // as 50x0.01 = 0.5.
            if (array.length == 1) {
                tempData = tempData + "%";
                resultShown = false;

                evaluateExpression(tempData);
            } else if (array.length == 2) {
                // Two tokens, such as "-" and "5", become "-5%", which works out to -0.05.
                tempData = tempData + "%";
                resultShown = false;

                evaluateExpression(tempData);
            } else if (array.length == 3) {
                // Three tokens are "a op b".
                String firstData = array[0];
                String operator = array[1];

                // For + and -, b is taken as a percentage of a: "50+10" works out 10x50÷100 = 5
                // and evaluates "50+5", showing 55.
                if (operator.equals("+") || operator.equals("-")) {
                    double operation1 = 0;
                    try {
                        System.out.println("operation 1 : " + array[2] + "x" + firstData);
                        operation1 = calculate("x", array[2] + "x" + firstData);
                        System.out.println("operation 2 : " + String.valueOf(operation1) + "÷100");
                        double operation2 = calculate("÷", String.valueOf(operation1) + "÷100");
                        evaluateExpression(firstData + operator + operation2);
                    } catch (Exception exc) {
                        // A failed parse or calculation only prints the trace; the display stays
                        // as it was.
                        exc.printStackTrace();
                    }
                } else {
                    // For x and ÷, b becomes b÷100: "50x10" evaluates "50x0.1", showing 5.
                    double operation1 = 0;
                    try {
                        System.out.println("operation 1 : " + array[2] + "x0.01");
                        operation1 = calculate("x", array[2] + "x0.01");
                        evaluateExpression(firstData + operator + operation1);
                    } catch (Exception exc) {
                        exc.printStackTrace();
                    }
                }

            } else if (array.length == 4) {
                // Four tokens mean a leading minus: "-5" is rebuilt as the first operand. Its
                // percentage is negative, so "-5-10" evaluates "-5+0.5" to -4.5.
                String firstData = array[0] + array[1];
                String operator = array[2];

                if (operator.equals("+") || operator.equals("-")) {
                    double operation1 = 0;
                    try {
                        System.out.println("operation 1 : " + array[3] + "x" + firstData);
                        operation1 = calculate("x", array[3] + "x" + firstData);
                        System.out.println("operation 2 : " + String.valueOf(operation1) + "÷100");
                        double operation2 = calculate("÷", String.valueOf(operation1) + "÷100");
                        evaluateExpression(firstData + "+" + (operator.equals("-") ? -operation2 : operation2));
                    } catch (Exception exc) {
                        exc.printStackTrace();
                    }
                } else {
                    double operation1 = 0;
                    try {
                        System.out.println("operation 1 : " + array[3] + "x0.01");
                        operation1 = calculate("x", array[3] + "x0.01");
                        evaluateExpression(firstData + operator + operation1);
                    } catch (Exception exc) {
                        exc.printStackTrace();
                    }
                }
            } else if (array.length == 5) {
                // Five tokens: tokens 1 and 2 are joined as the first part, token 3 is the
                // operator and token 4 the percent operand; token 0 is dropped.
                String firstData = array[1] + array[2];
                String operator = array[3];

                if (operator.equals("+") || operator.equals("-")) {
                    double operation1 = 0;
                    try {
                        System.out.println("operation 1 : " + array[4] + "x" + firstData);
                        operation1 = calculate("x", array[4] + "x" + firstData);
                        System.out.println("operation 2 : " + String.valueOf(operation1) + "÷100");
                        double operation2 = calculate("÷", String.valueOf(operation1) + "÷100");
                        evaluateExpression(firstData + operator + operation2);
                    } catch (Exception exc) {
                        exc.printStackTrace();
                    }
                } else {
                    double operation1 = 0;
                    try {
                        System.out.println("operation 1 : " + array[4] + "x0.01");
                        operation1 = calculate("x", array[4] + "x0.01");
                        evaluateExpression(firstData + operator + operation1);
                    } catch (Exception exc) {
                        exc.printStackTrace();
                    }
                }
            }
        } else if (operation.equals("()")) {
            resultShown = false;
            // Opens a group, or, when one is open, closes it and puts its value in its place.
            if (tempData.contains("(")) {
                tempData = closeGroup(tempData);
                if (tempData == null) {
                    return;
                }
            } else {
                // A "0" display is replaced by the "(": "0" gives "(", while "2x" gives "2x(".
                tempData = (tempData.equals("0") ? "" : tempData) + "(";
            }
            displayText = tempData.replace(".", binding.getcontext().getString(R.string.decimal));

            binding.getdisplay().post(() -> showResult());
        } else if (FUNCTIONS.contains(operation) || operation.equals("\u03c0") || operation.equals("e")) {
            // π and e are caught here beside FUNCTIONS because they are not in that list.
            resultShown = false;
            applyFunction(operation, tempData);
        } else {
            resultShown = false;
            // Any other tag is typed as it is; a lone "0" is replaced, so "0" then 5 gives "5".
            if (tempData.equalsIgnoreCase("0")) {
                tempData = "";
            }
            displayText = tempData + operation;
            displayText = displayText.replace(".", binding.getcontext().getString(R.string.decimal));

            binding.getdisplay().post(() -> showAfterDigit());
        }
    }
    /**
     * True when the pattern matches at least twice and the first two matches are not adjacent: for
     * single-character operators "+3x" is true and "+x" is false, so an operator straight after
     * another counts as one.
     */
    private boolean hasTwoMatchesInOrder(String regex, String text) {
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(text);
        int count = 0;
        int firstEnd = 0;
        int secondStart = 0;
        while (matcher.find()) {
            if (count == 0) {
                firstEnd = matcher.end();
            } else if (count == 1) {
                secondStart = matcher.start();
            }
            count++;
        }
        return count > 1 && firstEnd < secondStart;
    }
    /**
     * The first character is skipped because it may be the first number's sign, and "E-" becomes
     * "E" so an exponent's minus does not count: "-5" and "1.5E-7" give false, "-5+2" gives true.
     */
    private boolean containsOperatorAfterFirstChar(String tempData) {
        if (tempData.length() <= 1) return false;
        String tempData_ = StringUtils.substringFrom(tempData, 1).replace("E-", "E");
        return tempData_.contains("+") || tempData_.contains("-") || tempData_.contains("x") || tempData_.contains("÷") || tempData_.contains("^");
    }

    /**
     * Returns the start of the first match, or 0 rather than -1 when nothing matches. Callers add
     * 1 because they search text that starts one character later.
     */
    private int indexOfMatch(String regex, String text) {
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(text);
        if (matcher.find()) {
            return matcher.start();
        }
        return 0;
    }

    private boolean startsWithMinus(String str) {
        return str.length() > 0 && ("" + str.charAt(0)).equalsIgnoreCase("-");
    }

    private void updateHistoryDisplay() {
        binding.getdisplayHistory().setText(historyText);
    }

    /**
     * Like the other show methods, it sets the display to displayText as it is when the posted
     * task runs.
     */
    private void showResult() {
        binding.getdisplay().setText(displayText);
    }

    private void showAfterAdd() {
        binding.getdisplay().setText(displayText);
    }

    private void showAfterSubtract() {
        binding.getdisplay().setText(displayText);
    }

    private void showAfterMultiply() {
        binding.getdisplay().setText(displayText);
    }

    private void showAfterDivide() {
        binding.getdisplay().setText(displayText);
    }

    private void showAfterDecimal() {
        binding.getdisplay().setText(displayText);
    }

    private void showAfterBackspace() {
        binding.getdisplay().setText(displayText);
    }

    private void clearHistoryDisplay() {
        binding.getdisplayHistory().setText("");
    }

    private void showCleared() {
        binding.getdisplay().setText(displayText);
    }

    private void showAfterDigit() {
        binding.getdisplay().setText(displayText);
    }

    /**
     * Sets the display to its own current text, so what is shown does not change.
     */
    private void redrawDisplay() {
        binding.getdisplay().setText(binding.getdisplay().getText());
    }

    /**
     * Only the view shows "Error"; displayText is not touched here.
     */
    private void showError() {
        binding.getdisplay().setText("Error");
    }

    /**
     * Returns the new expression for an operator key and leaves storing it to the caller. Text
     * with no operator yet gets the operator appended ("5" gives "5+"), a finished "a op b" is
     * evaluated first, and an operator straight after another replaces it.
     */
    private String applyOperator(View v, String operation, String tempData) {
        String newData = "";
        try {
            // Empty text accepts only "-": "2x(" then "+" shows a Toast and the caller makes it
            // "2x(0".
            if (!isInputValid(true, tempData, operation)) {
                Toast.makeText(v.getContext(), "Invalid", Toast.LENGTH_SHORT).show();
                return "0";
            }

            // A "0" display followed by "-" starts a negative number, and a lone "-" stays as it
            // is whatever operator follows.
            if (tempData.equalsIgnoreCase("0") && operation.equalsIgnoreCase("-")) {
                return operation;
            } else if (startsWithMinus(tempData) && tempData.length() <= 1) {
                return tempData;
            }

            if (!containsOperatorAfterFirstChar(tempData)) {
                return tempData + operation;
            }

            String data = tempData + operation;
            String data1 = StringUtils.substringFrom(data, 1);
            String result;
            // Two separate operators mean a finished binary expression: "5+3" then "x" evaluates
            // "5+3" and yields "8x". The "E" and "E-" of an exponent result belong to its number.
            if (hasTwoMatchesInOrder("((?<!E)[^0-9\\.E])", data1)) {
                // The operator applied is the first non-numeric character after index 0;
                // removeLastChar drops the new operator so calculate sees only "a op b".
                String operator = "" + data.charAt(indexOfMatch("(?<!E)[^0-9\\.E]", data1) + 1);
                String remData = "" + calculate(operator, removeLastChar(data));
                // calculate's double prints as "8.0", so the ".0" is cut to give "8".
                remData = stripTrailingDecimal(remData);
                result = remData + operation;
            } else {
                // The new operator comes straight after another: "5+" then "x" gives "5x".
                result = removeSecondLastChar(data);
            }
            if (binding.getdisplay().isAttachedToWindow()) {
                binding.getdisplay().post(() -> redrawDisplay());
            }
            newData = result;
        } catch (Exception exception){
            // Error is posted and the input returned unchanged, so the expression stays as it was.
            exception.printStackTrace();
            if (binding.getdisplay().isAttachedToWindow()) {
                binding.getdisplay().post(() -> showError());
            }
            newData = tempData;
        }
        return newData;
    }

    /**
     * Empty text comes back unchanged.
     */
    private String removeLastChar(String s) {
        return !s.isEmpty() ? StringUtils.substringRange(s, 0, s.length() - 1) : s;
    }

    /**
     * Drops the character before the last; the text needs at least two characters.
     */
    private String removeSecondLastChar(String text) {
        return StringUtils.substringRange(text, 0, text.length() - 2) + StringUtils.substringFrom(text, text.length() - 1);
    }

    /**
     * Keeps the text when a digit 1-9 follows the last '.', and otherwise cuts from that '.':
     * "8.0" gives "8", "2.50" stays, and "1.0E10" stays because of the exponent's 1.
     */
    private String stripTrailingDecimal(String s) {
        if (matchesPattern("[1-9]", StringUtils.substringFrom(s, s.lastIndexOf(".")))) {
            return s;
        }
        return StringUtils.substringRange(s, 0, s.lastIndexOf("."));
    }


    /**
     * Valid unless the key was pressed on empty text with anything but "-"; a false first argument
     * always passes.
     */
    private boolean isInputValid(boolean isPressed, String s, String data) {
        return (s.length() > 0) || !isPressed || data.equalsIgnoreCase("-");
    }

    /**
     * Splits data at the operator into two doubles and combines them with BigDecimal. With "-" the
     * last minus is used, so a leading sign stays with the first number ("-5-3" gives -8); other
     * operators split at their first match ("5x-1" gives -5). Either side that is not a plain
     * number, as in "3+" or "3+4x5", throws NumberFormatException.
     */
    private double calculate(String operator, String data) {
        double first ;
        double second ;

        if (operator.equals("-")) {
            first = Double.parseDouble(StringUtils.substringRange(data, 0 , data.lastIndexOf(operator)));
            second = Double.parseDouble(StringUtils.substringFrom(data, data.lastIndexOf(operator) + 1));
        } else {
            first = Double.parseDouble(StringUtils.substringRange(data, 0 , data.indexOf(operator)));
            second = Double.parseDouble(StringUtils.substringFrom(data, data.indexOf(operator) + 1));
        }

        System.out.println("First :: " + first);
        System.out.println("Second :: " + second);

        BigDecimal result = BigDecimal.ZERO ;
        // BigDecimal.valueOf goes through the double's shortest decimal text, so 0.1+0.2 gives 0.3
        // rather than 0.30000000000000004.
        if (operator.equalsIgnoreCase("+")) {
            BigDecimal first_ = BigDecimal.valueOf(first);
            BigDecimal second_ = BigDecimal.valueOf(second);
            result = first_.add(second_);
        } else if (operator.equalsIgnoreCase("-")) {
            BigDecimal first_ = BigDecimal.valueOf(first);
            BigDecimal second_ = BigDecimal.valueOf(second);
            result = first_.subtract(second_);
        } else if (operator.equalsIgnoreCase("x")) {
            BigDecimal first_ = BigDecimal.valueOf(first);
            BigDecimal second_ = BigDecimal.valueOf(second);
            result = first_.multiply(second_);
        } else if (operator.equalsIgnoreCase("÷")) {
            BigDecimal first_ = BigDecimal.valueOf(first);
            BigDecimal second_ = BigDecimal.valueOf(second);
            // DECIMAL64 keeps 16 significant digits, so 1÷3 gives 0.3333333333333333; a zero
            // divisor throws ArithmeticException, which every caller catches.
            result = first_.divide(second_, MathContext.DECIMAL64);
        } else if (operator.equalsIgnoreCase("^")) {
            // A power that is not a finite number throws NumberFormatException, which callers catch.
            result = BigDecimal.valueOf(Math.pow(first, second));
        }
        // An operator other than these five leaves the result 0.
        return result.doubleValue();
    }

    /**
     * Replaces the last number on the display with the function's value: "2+30" then sin gives
     * "2+0.5". π and e put their value in as the last number. A value that is not a finite number,
     * such as ln of -5, 1/x of 0 or 171!, shows Error.
     */
    private void applyFunction(String function, String tempData) {
        // Everything before start is kept as it is.
        int start = lastNumberStart(tempData);
        String number = StringUtils.substringFrom(tempData, start);
        try {
            double value;
            if (function.equals("\u03c0")) {
                value = Math.PI;
            } else if (function.equals("e")) {
                value = Math.E;
            } else if (number.isEmpty()) {
                // A trailing operator leaves no number, so "2+" then sin changes nothing, while π
                // and e are still put in as the last number.
                return;
            } else {
                value = functionValue(function, Double.parseDouble(number));
            }
            if (Double.isNaN(value) || Double.isInfinite(value)) {
                showErrorAndReset();
                return;
            }
            displayText = StringUtils.substringRange(tempData, 0, start) + formatResult(value);
            displayText = displayText.replace(".", binding.getcontext().getString(R.string.decimal));

            binding.getdisplay().post(() -> showResult());
        } catch (Exception exception) {
            // A last number that does not parse, such as a lone ".", also shows Error.
            showErrorAndReset();
        }
    }

    /**
     * Angles are in degrees. Trigonometric values are rounded to 12 decimal places, so sin 30
     * gives 0.5 and cos 90 gives 0.
     */
    private double functionValue(String function, double x) {
        // Each case matches one key tag; the default serves |x|, the only FUNCTIONS tag without
        // its own case.
        switch (function) {
            case "x!":
                // Only whole numbers from 0 up have a factorial; past 170! the product is infinite.
                if (x < 0 || x != Math.rint(x)) {
                    return Double.NaN;
                }
                double factorial = 1;
                // The loop stops once the product is infinite: 5 gives 120, 171 gives Infinity.
                for (int i = 2; i <= x && !Double.isInfinite(factorial); i++) {
                    factorial *= i;
                }
                return factorial;
            case "sin":
                return roundTrigonometric(Math.sin(Math.toRadians(x)));
            case "cos":
                return roundTrigonometric(Math.cos(Math.toRadians(x)));
            case "tan":
                return roundTrigonometric(Math.tan(Math.toRadians(x)));
            case "ln":
                return Math.log(x);
            case "log":
                return Math.log10(x);
            case "1/x":
                return 1 / x;
            case "e<sup><small>x</small></sup>":
                return Math.exp(x);
            case "x<sup><small>2</small></sup>":
                return x * x;
            default:
                return Math.abs(x);
        }
    }

    /**
     * HALF_UP at 12 decimals removes the small error of the radian conversion: cos 90 is about
     * 6.1E-17 before rounding.
     */
    private double roundTrigonometric(double value) {
        return BigDecimal.valueOf(value).setScale(12, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * Twelve significant digits, shown like the other results: 120.0 gives "120".
     */
    private String formatResult(double value) {
        // Rounds through BigDecimal with HALF_UP and back to double: 0.6666666666666666 gives
        // "0.666666666667", and π gives "3.14159265359".
        return stripTrailingDecimal("" + BigDecimal.valueOf(value).round(new MathContext(12)).doubleValue());
    }

    /**
     * Where the last number starts: "2+35" gives 2. A minus at the start or after an operator or
     * "(" is the number's sign, one after a digit is an operator. Without a last number, as in
     * "2+", it gives the length.
     */
    private int lastNumberStart(String text) {
        // The number is the digits and dots at the end of the text plus an optional exponent, so
        // "2x1.5E-7" gives 2.
        Matcher matcher = Pattern.compile("[0-9.]+(E-?[0-9]+)?$").matcher(text);
        if (!matcher.find()) {
            return text.length();
        }
        int start = matcher.start();
        // A minus counts as the sign only at index 0 or after one of + - x ÷ ^ (: in "5-3" it
        // stays the operator and 3 starts at 2, while in "5x-3" the number is "-3".
        if (start > 0 && text.charAt(start - 1) == '-' && (start == 1 || "+-x÷^(".indexOf(text.charAt(start - 2)) >= 0)) {
            start--;
        }
        return start;
    }

    /**
     * Works out the open group to its value: "2x(3+4" gives "2x7". A group without a value, as in
     * "2x(" or "2x(3+", shows Error and gives null.
     */
    private String closeGroup(String tempData) {
        // Only the first "(" is used; everything after it is the group.
        int groupStart = tempData.indexOf("(");
        try {
            return StringUtils.substringRange(tempData, 0, groupStart)
                    + formatResult(valueOf(StringUtils.substringFrom(tempData, groupStart + 1)));
        } catch (Exception exception) {
            showErrorAndReset();
            return null;
        }
    }

    /**
     * A number, or "a op b" worked out by calculate.
     */
    private double valueOf(String expression) {
        // Reads a leading number, sign and exponent included, and takes the next character as the
        // operator: "3+4" gives 7, "-3x2" gives -6, and "5" is parsed as it is.
        Matcher number = Pattern.compile("-?[0-9.]+(E-?[0-9]+)?").matcher(expression);
        if (number.lookingAt() && number.end() < expression.length()) {
            return calculate("" + expression.charAt(number.end()), expression);
        }
        return Double.parseDouble(expression);
    }

    /**
     * The next key starts afresh from "0".
     */
    private void showErrorAndReset() {
        displayText = "0";
        binding.getdisplay().post(() -> showError());
    }

    /**
     * True when the pattern occurs anywhere in the input, not only when it matches the whole text.
     */
    private boolean matchesPattern(String regex, String input) {
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(input);

        if (matcher.find()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Applies one binary operation from tempData, puts the result in displayText and the
     * expression in historyText, and appends the expression to the saved history. Errors such as
     * division by zero are caught and printed, leaving displayText as it was.
     */
    public void evaluateExpression(String tempData) {
        try {
            historyText = "";
            System.out.println("****************** equalbutton click ***************");
        System.out.println("tempData :: " + tempData);
        String operation = "";
        historyText = tempData;
        String data = "", data1 = "";
        // "%" becomes multiplication by 0.01: "50%" becomes "50x0.01", and "-5%" becomes
        // "-5x0.01".
        if(tempData.contains("%"))
        {
            data = tempData.replace('%', 'x') + "0.01";
            data1 = StringUtils.substringFrom(data, 1);
        }else if (containsOperatorAfterFirstChar(tempData)) {
            data = tempData;
            data1 = StringUtils.substringFrom(tempData, 1);
        } else {
            // A plain number, such as "7" or "12", has no operator, so nothing is evaluated and
            // history is left as set above.
            return;
        }

            System.out.println("DATA :: " + data1);

        int operationIndex;
        // The search starts at index 1 to skip a leading sign. When an exponent's minus comes
        // before the operator, "E-" is cut to "E" for the search and the index is moved on by one
        // more: in "1.5E-5+2" the operator is found at 6.
        if(data1.contains("E-"))
        {
            operationIndex = indexOfMatch("[^0-9\\.E]", data1.replace("E-", "E")) + 2;
            operation = "" + data.charAt(operationIndex);
        }else {
            operationIndex = indexOfMatch("[^0-9\\.E]", data1) + 1;
            operation = "" + data.charAt(operationIndex);
        }

        // Taken from data, so after "50%" it holds "x0.01".
        lastOperand = StringUtils.substringFrom(data, operationIndex);

        // Only the operator found above is applied; calculate parses everything after it as the
        // second number.
        displayText = String.valueOf(calculate(operation, data));
            displayText = stripTrailingDecimal(displayText);
            displayText = displayText.replace(".", binding.getcontext().getString(R.string.decimal));

            historyText = historyText.replace(".", binding.getcontext().getString(R.string.decimal));

            if (binding.getdisplay().isAttachedToWindow()) {
                binding.getdisplay().post(() -> showResult());
            }

            if (binding.getdisplayHistory().isAttachedToWindow()) {
                binding.getdisplayHistory().post(() -> updateHistoryDisplay());
            }

            // History is one string under "history_commands" in the default preferences, with each
            // evaluated expression (not its result) followed by ";", as in "5+3;8+3;". apply()
            // writes it in the background.
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(binding.getcontext().getApplicationContext());
            String history_command = sharedPref.getString("history_commands", "");
            StringBuilder sb = new StringBuilder();
            if(!history_command.isEmpty())
            {
                sb.append(history_command);
            }
            sb.append(tempData.replace(".", binding.getcontext().getString(R.string.decimal)));
            sb.append(";");

            sharedPref
                    .edit()
                    .putString("history_commands", sb.toString())
                    .apply();

            Log.d("HistorySave", "Saved history: " + sb.toString());
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
