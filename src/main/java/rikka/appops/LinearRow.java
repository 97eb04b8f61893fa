/*
 * Holds one equation row for a linear solver: a subject variable, a constant and coefficients on
 * other variables kept in rowVariables. The constructor that takes a LinearSystem creates that
 * coefficient store; the no-argument constructor leaves it null, so it must be assigned before any
 * method that reads it. createRowEquals and createRowGreaterThan fill a new row, addVariable and
 * addRow fold known variables or whole rows into the constant, and pivot makes a chosen variable
 * the row's subject. findPivotCandidate picks that variable by sign and type.
 */
package rikka.appops;

import java.util.ArrayList;

public class LinearRow implements Row.Variables {
    /**
     * Subject of the row; toString prints it as "0" while it is null.
     */
    public SolverVariable variable = null;
    public float constantValue = 0.0f;
    public final ArrayList<SolverVariable> variables = new ArrayList<>();
    public boolean isSimple = false;

    /**
     * Coefficient storage the row delegates to; the exclude flag is passed through from the row
     * operations that take removeVariable.
     */
    public interface RowVariables {
        void add(SolverVariable solverVariable, float amount);

        void clear();

        boolean contains(SolverVariable solverVariable);

        float addFromRow(LinearRow row, boolean exclude);

        void divideAll(float value);

        int getSize();

        SolverVariable getVariable(int index);

        float getVariableValue(SolverVariable solverVariable);

        float getValueAt(int index);

        void invalidate();

        float removeVariable(SolverVariable solverVariable, boolean exclude);

        void updateVariable(SolverVariable solverVariable, float amount, boolean exclude);
    }

    @Override // rikka.appops.Row.Variables
    public SolverVariable getPivotCandidate(boolean[] excludeVariables) {
        // Delegates without a variable to avoid, so only the exclusion array filters candidates.
        return findPivotCandidate(excludeVariables, null);
    }

    public RowVariables rowVariables;

    public LinearRow() {
    }

    public LinearRow(LinearSystem cache) {
        this.rowVariables = new LinearRowVariables(this, cache);
    }

    @Override // java.lang.Object
    public String toString() {
        // Builds "subject = constant ± terms"; zA records whether anything has been written after
        // the equals sign, which decides whether a sign needs spaces on both sides.
        String string = this.variable == null ? "0" : "" + this.variable;
        String strAppend = StringUtils2.append(string, " = ");
        boolean zA = false;
        if (this.constantValue != 0.0f) {
            strAppend = strAppend + this.constantValue;
            zA = true;
        }
        int size = this.rowVariables.getSize();
        for (int i = 0; i < size; i++) {
            SolverVariable variable = this.rowVariables.getVariable(i);
            if (variable != null) {
                float valueAt = this.rowVariables.getValueAt(i);
                if (valueAt != 0.0f) {
                    String string2 = variable.toString();
                    if (!zA) {
                        if (valueAt < 0.0f) {
                            strAppend = StringUtils2.append(strAppend, "- ");
                            valueAt *= -1.0f;
                        }
                    } else if (valueAt > 0.0f) {
                        strAppend = StringUtils2.append(strAppend, " + ");
                    } else {
                        strAppend = StringUtils2.append(strAppend, " - ");
                        valueAt *= -1.0f;
                    }
                    // A coefficient of exactly 1 is written as the bare variable, e.g.
                    // coefficients -1 on a and 2 on b with no constant produce "- a" and then " +
                    // 2.0 b".
                    if (valueAt == 1.0f) {
                        strAppend = StringUtils2.append(strAppend, string2);
                    } else {
                        strAppend = strAppend + valueAt + " " + string2;
                    }
                    zA = true;
                }
            }
        }
        // A row with no constant and no nonzero terms ends in "0.0" so the right side is never
        // blank.
        return !zA ? StringUtils2.append(strAppend, "0.0") : strAppend;
    }

    /**
     * Only variables marked inUse are substituted. The variable's coefficient times its amount
     * moves into the constant, e.g. coefficient 2, amount 5 and constant 1 give 11. Then the
     * variable is dropped from the coefficients.
     */
    public final void addVariable(SolverVariable variable, boolean removeVariable) {
        if (!variable.inUse) {
            return;
        }
        this.constantValue = (this.rowVariables.getVariableValue(variable) * variable.amount) + this.constantValue;
        this.rowVariables.removeVariable(variable, removeVariable);
        if (removeVariable) {
            variable.addToRow(this);
        }
    }

    /**
     * A margin of 0 leaves constantValue unchanged. A positive margin m sets the constant to m
     * with coefficients -1, +1, -1 on A, B, C. A negative margin flips every sign, so -4 gives
     * constant 4 with +1, -1, +1.
     */
    public final void createRowEquals(SolverVariable variableA, SolverVariable variableB, SolverVariable variableC, int margin) {
        boolean z = false;
        if (margin != 0) {
            if (margin < 0) {
                margin = -1 * margin;
                z = true;
            }
            this.constantValue = margin;
        }
        if (!z) {
            this.rowVariables.add(variableA, -1.0f);
            this.rowVariables.add(variableB, 1.0f);
            this.rowVariables.add(variableC, -1.0f);
        } else {
            this.rowVariables.add(variableA, 1.0f);
            this.rowVariables.add(variableB, -1.0f);
            this.rowVariables.add(variableC, 1.0f);
        }
    }

    /**
     * addFromRow merges the other row's coefficients and returns the factor it used; the other
     * row's constant is scaled by that same factor. When removeVariable is true, row.variable must
     * be non-null.
     */
    public void addRow(LinearRow row, boolean removeVariable) {
        float factor = this.rowVariables.addFromRow(row, removeVariable);
        this.constantValue = (row.constantValue * factor) + this.constantValue;
        if (removeVariable) {
            row.variable.addToRow(this);
        }
    }

    public final void addErrorVariables(Row row, int type) {
        this.rowVariables.add(row.getErrorVariable(type), 1.0f);
        this.rowVariables.add(row.getErrorVariable(type), -1.0f);
    }

    /**
     * Returns the candidate with the most negative coefficient among variables of type 3 or 4 that
     * are neither excluded by id nor equal to avoid, or null if there is none. For example, -1 on
     * a type-3 variable and -3 on a type-4 variable selects the latter.
     */
    public final SolverVariable findPivotCandidate(boolean[] avoidVariables, SolverVariable avoid) {
        SolverVariable variable = null;
        float f = 0.0f;
        int size = this.rowVariables.getSize();
        for (int i = 0; i < size; i++) {
            float valueAt = this.rowVariables.getValueAt(i);
            if (valueAt < 0.0f) {
                SolverVariable variable2 = this.rowVariables.getVariable(i);
                // avoidVariables is indexed by variable id, so it must be longer than the largest
                // id in the row.
                if (avoidVariables == null || !avoidVariables[variable2.id]) {
                    if (variable2 != avoid) {
                        int i2 = variable2.type;
                        if ((i2 == 3 || i2 == 4) && valueAt < f) {
                            variable = variable2;
                            f = valueAt;
                        }
                    }
                }
            }
        }
        return variable;
    }

    /**
     * The current subject first moves into the coefficients with -1. Then v is removed and its
     * negated coefficient c divides the constant and every coefficient, giving v a unit
     * coefficient. For example, v at -2 with constant 6 gives c = 2 and constant 3.
     */
    public final void pivot(SolverVariable v) {
        if (this.variable != null) {
            this.rowVariables.add(this.variable, -1.0f);
            this.variable = null;
        }
        float fRemoveVariable = this.rowVariables.removeVariable(v, true) * (-1.0f);
        this.variable = v;
        // With a divisor of exactly 1, dividing would change nothing, so the method returns early.
        if (fRemoveVariable == 1.0f) {
            return;
        }
        this.constantValue /= fRemoveVariable;
        this.rowVariables.divideAll(fRemoveVariable);
    }

    /**
     * Same shape as createRowEquals except that C takes the same sign as B. A margin of 3 gives
     * constant 3 with -1, +1, +1, and a margin of -3 gives constant 3 with +1, -1, -1.
     */
    public final void createRowGreaterThan(SolverVariable variableA, SolverVariable variableB, SolverVariable variableC, int margin) {
        boolean z = false;
        if (margin != 0) {
            if (margin < 0) {
                margin = -1 * margin;
                z = true;
            }
            this.constantValue = margin;
        }
        if (!z) {
            this.rowVariables.add(variableA, -1.0f);
            this.rowVariables.add(variableB, 1.0f);
            this.rowVariables.add(variableC, 1.0f);
        } else {
            this.rowVariables.add(variableA, 1.0f);
            this.rowVariables.add(variableB, -1.0f);
            this.rowVariables.add(variableC, -1.0f);
        }
    }
}
