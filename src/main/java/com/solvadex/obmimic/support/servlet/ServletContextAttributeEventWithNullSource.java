package com.solvadex.obmimic.support.servlet;

import com.solvadex.obcommon.lang.ObjectUtilities;
import com.solvadex.obcommon.text.TextUtilities;
import com.solvadex.obmimic.mimic.servlet.ServletContextMimic;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextAttributeEvent;

/**
 * A <code>ServletContextAttributeEvent</code> whose source and servlet
 * context are reported as null.
 */
public class ServletContextAttributeEventWithNullSource
        extends ServletContextAttributeEvent {
    
    private static final long serialVersionUID = 1L;
    
    /**
     * Creates a new <code>ServletContextAttributeEvent</code> with its
     * source set to null.
     * 
     * @see ServletContextAttributeEvent#ServletContextAttributeEvent(ServletContext, String, Object)
     */
    public ServletContextAttributeEventWithNullSource(String name,
                                                      Object value) {
        // A real context is passed only to satisfy the superclass constructor, which does not
        // accept a null source; both getters below hide it.
        super(new ServletContextMimic(), name, value);
    }
    
    @Override
    public Object getSource() {
        // Reports null even though the superclass holds a non-null source.
        return null;
    }
    
    @Override
    public ServletContext getServletContext() {
        return null;
    }
    
    
    /**
     * Returns {@link ObjectUtilities#getObjectToString(Object)} followed by
     * the quoted attribute name and the attribute value in parentheses.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(ObjectUtilities.getObjectToString(this));
        builder.append('(');
        // The attribute name is quoted, so an empty name shows as quotes, not as nothing.
        builder.append(TextUtilities.wrapStringWithQuotes(getName()));
        builder.append(',');
        builder.append(' ');
        // A null value is appended as the text "null".
        builder.append(getValue());
        builder.append(')');
        return builder.toString();
    }
    
}
