package cn.brarilin.system.common;

/**
 * Where a LIKE value may sit in the column text.
 */
public enum MatchMode {

    /** The value anywhere in the text: {@code %value%}. */
    ANYWHERE {
        @Override
        String toPattern(String value) {
            return "%" + value + "%";
        }
    },

    /** The wildcard at the end, so the text starts with the value: {@code value%}. */
    END {
        @Override
        String toPattern(String value) {
            return value + "%";
        }
    };

    abstract String toPattern(String value);

}
