package com.solvadex.obmimic.jndi;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;

import java.util.Properties;
import java.util.logging.Level;

import javax.naming.CompoundName;
import javax.naming.Name;
import javax.naming.NameParser;
import javax.naming.NamingException;

/**
 * The {@link NameParser} for the {@code java:} URLs of ObMimic's JNDI context.
 *
 * <p>
 * A name is parsed into a {@link CompoundName} whose components are the parts of the
 * name between "{@code /}" separators, read left to right, with no quoting, escaping,
 * case folding or trimming. Joining the components with "{@code /}" therefore gives back
 * the original string; for example "{@code java:/comp/env}" gives the components
 * "{@code java:}", "{@code comp}" and "{@code env}".
 */
public class JavaURLNameParser implements NameParser {

    /** The syntax of the compound names produced by this parser. */
    private static final Properties SYNTAX = new Properties();

    static {
        // Without a direction, CompoundName treats the syntax as flat. The separator below would
        // then be ignored and the whole string would be a single component.
        SYNTAX.put("jndi.syntax.direction", "left_to_right");
        // This is the only separator. No escape or quote properties are set, so a "/" can never
        // sit inside a component.
        SYNTAX.put("jndi.syntax.separator", "/");
    }


    /**
     * Create a new parser for {@code java:} URLs.
     */
    public JavaURLNameParser() {
    }


    /**
     * Parse the specified {@code java:} URL into its components.
     *
     * @param name the name to be parsed.
     *
     * @return a {@link CompoundName} holding the components of {@code name}.
     *
     * @throws NullArgumentException if {@code name} is {@code null}.
     * @throws NamingException if {@code name} cannot be parsed.
     */
    public Name parse(final String name) throws NamingException {

        // A null name is rejected here, with a FINE log entry, before it can reach the
        // CompoundName constructor.
        if (name == null) {
            final NullArgumentException e = new NullArgumentException("name");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        // The syntax is never changed after class initialisation, so it is shared.
        return new CompoundName(name, SYNTAX);
    }
}
