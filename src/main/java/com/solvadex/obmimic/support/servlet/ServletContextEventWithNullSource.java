package com.solvadex.obmimic.support.servlet;

import com.solvadex.obcommon.lang.ObjectUtilities;
import com.solvadex.obmimic.mimic.servlet.ServletContextMimic;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;

/**
 * A <code>ServletContextEvent</code> whose source and servlet context are
 * reported as null.
 */
public class ServletContextEventWithNullSource extends ServletContextEvent {
    
    private static final long serialVersionUID = 1L;
    
    /**
     * Creates a new <code>ServletContextEvent</code> with its source set
     * to null.
     * 
     * @see ServletContextEvent#ServletContextEvent(ServletContext)
     */
    public ServletContextEventWithNullSource() {
        // The superclass needs a non-null source, so a new mimic context fills that role and is
        // never exposed.
        super(new ServletContextMimic());
    }
    
    @Override
    public Object getSource() {
        // Always null, even though the superclass holds the placeholder context.
        return null;
    }
    
    @Override
    public ServletContext getServletContext() {
        return null;
    }
    
    
    /**
     * Returns {@link ObjectUtilities#getObjectToString(Object)} for this
     * event.
     */
    @Override
    public String toString() {
        return ObjectUtilities.getObjectToString(this);
    }
    
}
