/*
 * Holds a set of servlet-name to URL-pattern mappings as mimic state and resolves a
 * context-relative path to a single mapping. Each mapping stored or returned is a new
 * ServletMapping filled by its copyFrom, not the caller's or the held instance.
 * getMappingForContextRelativePath picks a winner in a fixed order: exact pattern, longest
 * path-mapping pattern, extension pattern, then default pattern. The servlet name, servlet path
 * and path info lookups all build on that result. copyFrom, equality and hashCode combine the set
 * with the superclass state.
 */
package com.solvadex.obmimic.substate.servlet;

import com.solvadex.obcommon.core.EmptyStringArgumentException;
import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.lang.ClassUtilities;
import com.solvadex.obcommon.lang.ObjectUtilities;
import com.solvadex.obcommon.lang.StringUtilities;
import com.solvadex.obcommon.text.TextUtilities;
import com.solvadex.obmimic.core.AbstractMimicState;
import com.solvadex.obmimic.core.MimicState;
import com.solvadex.obmimic.support.servlet.RelativePathUtilities;
import com.solvadex.obmimic.support.servlet.URLPatternUtilities;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Level;

public class ServletMappings extends AbstractMimicState
        implements Iterable<ServletMapping> {
    
    /**
     * Add removes any entry with the same URL pattern before inserting, so entries added through
     * it have distinct patterns.
     */
    private final Set<ServletMapping> mappings = new HashSet<ServletMapping>();
    
    
    public void clear() {
        // Copying from a freshly built instance resets the superclass state as well as emptying
        // the set.
        copyFrom(new ServletMappings());
    }
    
    
    @Override
    public void copyFrom(MimicState other) {
        validateCopyFromArgument(other);
        // Self-copy is skipped because mappings.clear() would empty the source before it is
        // iterated.
        if (other != this) {
            super.copyFrom(other);
            ServletMappings source = ClassUtilities.castKnownInstance(
                    ServletMappings.class, other);
            mappings.clear();
            for (ServletMapping servletMapping : source.mappings) {
                mappings.add(getCopyOfServletMapping(servletMapping));
            }
        }
    }

    
    @Override
    protected boolean internalEquals(Object other) {
        if (super.internalEquals(other)) {
            ServletMappings obj = (ServletMappings) other;
            // Set equality, so the order in which mappings were added does not matter.
            if (mappings.equals(obj.mappings)) {
                return true;
            }
        }
        return false;
    }

    
    @Override
    public int hashCode() {
        return ObjectUtilities.calculateStandardHashCode(super.hashCode(),
                mappings);
    }

    
    @Override
    public String toString() {
        // This local builder hides the field, hence the explicit this.mappings below; an empty set
        // renders as "{}", otherwise pairs are padded by one space inside the braces.
        StringBuilder mappings = new StringBuilder();
        if (!this.mappings.isEmpty()) {
            mappings.append(' ');
            for (ServletMapping servletMapping : this.mappings) {
                // The leading space already makes the length 1, so a separator is written only
                // from the second pair on.
                if (mappings.length() > 1) {
                    mappings.append(',');
                    mappings.append(' ');
                }
                mappings.append('(');
                mappings.append(TextUtilities.wrapStringWithQuotes(
                        servletMapping.getServletName()));
                mappings.append(',');
                mappings.append(' ');
                mappings.append(TextUtilities.wrapStringWithQuotes(
                        servletMapping.getUrlPattern()));
                mappings.append(')');
            }
            mappings.append(' ');
        }
        return super.toString() + "{" + mappings + "}";
    }
    
    
    public boolean isEmpty() {
        return mappings.isEmpty();
    }
    
    
    public int size() {
        return mappings.size();
    }
    
    
    public void add(ServletMapping newServletMapping) {
        if (newServletMapping == null) {
            NullArgumentException ex = new NullArgumentException(
                    "newServletMapping");
            LoggingUtilities.logThrow(ex, Level.FINE);
            throw ex;
        }

        // The scan does not stop early; if several entries shared the pattern, the last one
        // visited is removed.
        ServletMapping existingMapping = null;
        for (ServletMapping servletMapping : mappings) {
            if (servletMapping.getUrlPattern().equals(
                    newServletMapping.getUrlPattern())) {
                existingMapping = servletMapping;
            }
        }
        if (existingMapping != null) {
            mappings.remove(existingMapping);
        }
        // Stores a new instance rather than the caller's object.
        mappings.add(getCopyOfServletMapping(newServletMapping));
    }
    
    
    public Set<ServletMapping> getMappings() {
        Set<ServletMapping> result = new HashSet<ServletMapping>();
        for (ServletMapping servletMapping : mappings) {
            result.add(getCopyOfServletMapping(servletMapping));
        }
        // Neither the returned set nor this state's set can be changed through it, and its
        // elements are new instances.
        return Collections.unmodifiableSet(result);
    }
    
    
    public ServletMapping getMappingForContextRelativePath(
            String contextRelativePath) {
        if (contextRelativePath == null) {
            NullArgumentException ex = new NullArgumentException(
                    "contextRelativePath");
            LoggingUtilities.logThrow(ex, Level.FINE);
            throw ex;
        }
        if (StringUtilities.isEmptyOrBlank(contextRelativePath)) {
            EmptyStringArgumentException ex =
                new EmptyStringArgumentException("contextRelativePath");
            LoggingUtilities.logThrow(ex, Level.FINE);
            throw ex;
        }
        RelativePathUtilities.validateRelativePathArgument(
                contextRelativePath);

        // Candidates are all mappings whose own isMatchForContextRelativePath accepts the path.
        Set<ServletMapping> candidates = new HashSet<ServletMapping>();
        for (ServletMapping servletMapping : mappings) {
            if (servletMapping.isMatchForContextRelativePath(
                    contextRelativePath)) {
                candidates.add(servletMapping);
            }
        }
        
        // "exact match"
        for (ServletMapping servletMapping : candidates) {
            // If several exact patterns matched, the HashSet iteration order decides which is
            // returned.
            if (URLPatternUtilities.isExactPattern(
                    servletMapping.getUrlPattern())) {
                return getCopyOfServletMapping(servletMapping);
            }
        }
        
        // "path mapping": the longest matching path pattern wins
        Set<String> patterns = new HashSet<String>();
        for (ServletMapping servletMapping : candidates) {
            String pattern = servletMapping.getUrlPattern();
            if (URLPatternUtilities.isPathMappingPattern(pattern)) {
                patterns.add(pattern);
            }
        }
        String pattern = StringUtilities.getLongestString(patterns);
        ServletMapping existingMapping = null;
        for (ServletMapping servletMapping : candidates) {
            // A null pattern equals no mapping's pattern, so the search falls through to extension
            // mapping.
            if (servletMapping.getUrlPattern().equals(pattern)) {
                existingMapping = servletMapping;
            }
        }
        if (existingMapping != null) {
            return getCopyOfServletMapping(existingMapping);
        }
        
        // "extension mapping"
        for (ServletMapping servletMapping : candidates) {
            if (URLPatternUtilities.isExtensionMappingPattern(
                    servletMapping.getUrlPattern())) {
                return getCopyOfServletMapping(servletMapping);
            }
        }
        
        // "default"
        for (ServletMapping servletMapping : mappings) {
            if (URLPatternUtilities.isDefaultServletPattern(
                    servletMapping.getUrlPattern())) {
                return getCopyOfServletMapping(servletMapping);
            }
        }

        // Null only when no rule matched and no default pattern is present.
        return null;
    }
    
    
    public String getServletNameForContextRelativePath(
            String contextRelativePath) {
        if (contextRelativePath == null) {
            NullArgumentException ex = new NullArgumentException(
                    "contextRelativePath");
            LoggingUtilities.logThrow(ex, Level.FINE);
            throw ex;
        }
        if (StringUtilities.isEmptyOrBlank(contextRelativePath)) {
            EmptyStringArgumentException ex =
                new EmptyStringArgumentException("contextRelativePath");
            LoggingUtilities.logThrow(ex, Level.FINE);
            throw ex;
        }
        RelativePathUtilities.validateRelativePathArgument(
                contextRelativePath);
        
        // The path is validated again inside this call.
        ServletMapping servletMapping =
                getMappingForContextRelativePath(contextRelativePath);
        return ((servletMapping == null) ? null :
                servletMapping.getServletName());
    }
    
    
    public String getServletPathForContextRelativePath(
            String contextRelativePath) {
        if (contextRelativePath == null) {
            NullArgumentException ex = new NullArgumentException(
                    "contextRelativePath");
            LoggingUtilities.logThrow(ex, Level.FINE);
            throw ex;
        }
        if (StringUtilities.isEmptyOrBlank(contextRelativePath)) {
            EmptyStringArgumentException ex =
                new EmptyStringArgumentException("contextRelativePath");
            LoggingUtilities.logThrow(ex, Level.FINE);
            throw ex;
        }
        RelativePathUtilities.validateRelativePathArgument(
                contextRelativePath);
        
        ServletMapping servletMapping =
                getMappingForContextRelativePath(contextRelativePath);
        if (servletMapping == null) {
            // With no mapping the servlet path is empty, so the path info becomes the whole path.
            return "";
        }
        // The result is used by getPathInfoForContextRelativePath as a prefix length of the path.
        return URLPatternUtilities.match(servletMapping.getUrlPattern(),
                contextRelativePath);
    }

    
    public String getPathInfoForContextRelativePath(
            String contextRelativePath) {
        if (contextRelativePath == null) {
            NullArgumentException ex = new NullArgumentException(
                    "contextRelativePath");
            LoggingUtilities.logThrow(ex, Level.FINE);
            throw ex;
        }
        if (StringUtilities.isEmptyOrBlank(contextRelativePath)) {
            EmptyStringArgumentException ex =
                new EmptyStringArgumentException("contextRelativePath");
            LoggingUtilities.logThrow(ex, Level.FINE);
            throw ex;
        }
        RelativePathUtilities.validateRelativePathArgument(
                contextRelativePath);
        
        String servletPath =
            getServletPathForContextRelativePath(contextRelativePath);
        // For example, path "/a/b/c" with servlet path "/a/b" gives path info "/c"; a servlet path
        // equal to the whole path leaves an empty string.
        String pathInfo = contextRelativePath.substring(servletPath.length());
        
        // an empty path info is reported as null
        if (pathInfo.length() == 0) {
            pathInfo = null;
        }
        return pathInfo;
    }

    
    public Iterator<ServletMapping> iterator() {
        // Iterates over copies in an unmodifiable set, so remove through this iterator throws
        // UnsupportedOperationException.
        return getMappings().iterator();
    }
    
    
    private static ServletMapping getCopyOfServletMapping(
            ServletMapping source) {
        if (source == null) {
            NullArgumentException ex = new NullArgumentException("source");
            LoggingUtilities.logThrow(ex, Level.FINE);
            throw ex;
        }
        ServletMapping result = new ServletMapping();
        // A fresh instance filled by copyFrom keeps the held mapping and the returned one separate
        // objects.
        result.copyFrom(source);
        return result;
    }

}
