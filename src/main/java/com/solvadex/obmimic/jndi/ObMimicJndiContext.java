package com.solvadex.obmimic.jndi;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;
import com.solvadex.obcommon.core.TestUtilities;
import com.solvadex.obcommon.lang.ClassUtilities;
import com.solvadex.obcommon.lang.SystemUtilities;
import com.solvadex.obcommon.naming.ContextClosedException;
import com.solvadex.obcommon.naming.SimpleBindingEnumeration;
import com.solvadex.obcommon.naming.SimpleNameClassPairEnumeration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.logging.Level;

import javax.naming.Binding;
import javax.naming.CompositeName;
import javax.naming.Context;
import javax.naming.InvalidNameException;
import javax.naming.Name;
import javax.naming.NameClassPair;
import javax.naming.NameNotFoundException;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.NotContextException;
import javax.naming.OperationNotSupportedException;

/**
 * The ObMimic implementation of a {@link Context} for {@code java:/} URLs, backed by
 * the current JNDI bindings of {@link ObMimicJndi}.
 *
 * Operations that would modify the bindings or the environment are not supported
 * and throw an {@link OperationNotSupportedException}.
 */
public class ObMimicJndiContext implements Context {
	
	/**
	 * Exception messages are looked up by key from this class's resource bundle. The keys used
	 * below must exist there.
	 */
	private static final ResourceBundleMessagesWrapper MESSAGES =
		ResourceBundleMessagesWrapper.getDefaultInstanceForClass(
			ObMimicJndiContext.class
		);
	
	/** The URL scheme supported: "{@code java:}". */
	private static final String SCHEME_IDENTIFIER = "java:";
	
	/** The separator used between parts within names: "{@code /}". */
	private static final String SEPARATOR = "/";
	
	/** A {@link NameParser} for use with {@code java:/} URLs. */
    private static final JavaURLNameParser NAME_PARSER = new JavaURLNameParser();
	
	/** The URL of this context. */
	private final String contextUrl;
	
	/** The environment for this context. */
	private Hashtable<?, ?> environment;
	
	/** Whether or not this context is closed. */
	private boolean closed;
	
	
	/**
	 * Create a new JNDI context for the specified {@code java:/} context URL.
	 * 
	 * @param contextUrl the URL of this context.
	 * @param environment the environment for this context.
	 * 
	 * @throws InvalidNameException if the specified context URL is non-empty but does not
	 *                              start with the string "{@code java:}" or if it ends
	 *                              with a separator (ObMimic treats "{@code java:/}" and
	 *                              "{@code java:/foo/}" as invalid).
	 */
	public ObMimicJndiContext(String contextUrl, Hashtable<?, ?> environment)
															throws InvalidNameException {
		
        if (contextUrl == null) {
        	final NullArgumentException e = new NullArgumentException("contextUrl");
        	LoggingUtilities.logThrow(e, Level.FINE);
        	throw e;
        }
        
        // An empty URL is accepted and denotes the root, against which names must be given in
        // full. Any other URL must start with "java:".
        if (contextUrl.length() > 0) {
        	if (!isJavaUrl(contextUrl)) {
            	final InvalidNameException e = new InvalidNameException(
            		MESSAGES.getMessage("NON_JAVA_CONTEXT_URL", contextUrl)
            	);
            	LoggingUtilities.logThrow(e, Level.FINE);
            	throw e;
        	}
        	// A trailing separator is rejected, so "java:/" and "java:/comp/" are invalid. A
        	// context URL therefore never ends in a separator, which appendName and
        	// findDirectlyBoundNames rely on to avoid doubled separators.
        	if (contextUrl.endsWith(SEPARATOR)) {
            	final InvalidNameException e = new InvalidNameException(
                	MESSAGES.getMessage(
                		"TRAILING_SEPARATOR_INVALID_CONTEXT_URL", contextUrl
                	)
                );
            	LoggingUtilities.logThrow(e, Level.FINE);
            	throw e;
        	}
        }
        
        this.contextUrl = contextUrl;
        
        if (environment == null) {
            this.environment = null;
        }
        else {
        	//Store a copy of the environment.
            this.environment = (Hashtable<?, ?>) environment.clone();
        }
        
        // A new context is always open. It becomes closed only through close().
        this.closed = false;
	}
	
	
	/**
	 * Get the URL of this context.
	 * 
	 * @return this context's URL.
	 */
	public String getContextUrl() {
		
		return this.contextUrl;
	}
	
	
	/**
	 * Determine whether or not this context is closed.
	 * 
	 * @return whether or not this context is closed.
	 */
	public boolean isClosed() {
		
		return this.closed;
	}
	
	
    /**
     * The ObMimic implementation of {@link Context#lookup(Name)}.
     * 
     * @param name the name of the object to look up.
     * 
     * @return the object bound to {@code name}.
     * 
     * @throws ContextClosedException if this context is closed.
     * @throws NameNotFoundException if the specified name does not refer to a bound
     *                               object or a {@code java:/} directory that contains
     *                               one or more bound objects.
     * @throws InvalidNameException if {@code name} is a {@link CompositeName} or is not
     *							    a valid {@code java:/} URL.
	 * @throws NullArgumentException if {@code name} is {@code null}.
     * @throws NamingException for many reasons.  See the documentation for
     *                         {@link Context#lookup(Name)} and the documentation for
     *                         the exception classes.
	 */
    public Object lookup(Name name) throws NamingException {
    	
        if (isClosed()) {
        	final ContextClosedException e = new ContextClosedException(
				MESSAGES.getMessage("CONTEXT_CLOSED")
        	);
        	LoggingUtilities.logThrow(e, Level.FINE);
        	throw e;
        }
        if (name == null) {
        	final NullArgumentException e = new NullArgumentException("name");
        	LoggingUtilities.logThrow(e, Level.FINE);
        	throw e;
        }
        
        // The null and closed checks are repeated in lookup(String). Converting first means an
        // invalid Name fails before any bindings are read.
        return lookup(toUrlString(name));
    }

    
    /**
     * The ObMimic implementation of {@link Context#lookup(String)}.
     * 
     * @param name the name of the object to look up.
     * 
     * @return the object bound to {@code name}.
     * 
     * @throws ContextClosedException if this context is closed.
     * @throws NameNotFoundException if the specified name does not refer to a bound
     *                               object or a {@code java:/} directory that contains
     *                               one or more bound objects.
     * @throws InvalidNameException if {@code name} is not a valid {@code java:/} URL.
	 * @throws NullArgumentException if {@code name} is {@code null}.
     * @throws NamingException for many reasons.  See the documentation for
     *                         {@link Context#lookup(String)} and the documentation for
     *                         the exception classes.
     */
    public Object lookup(String name) throws NamingException {
    	
        if (isClosed()) {
        	final ContextClosedException e = new ContextClosedException(
				MESSAGES.getMessage("CONTEXT_CLOSED")
        	);
        	LoggingUtilities.logThrow(e, Level.FINE);
        	throw e;
        }
        if (name == null) {
        	final NullArgumentException e = new NullArgumentException("name");
        	LoggingUtilities.logThrow(e, Level.FINE);
        	throw e;
        }
        
        final String absoluteName = toAbsoluteName(name);
    	// This check runs before the scheme check. That lets the root context, whose URL is empty,
    	// look up "" and get a new root context instead of an InvalidNameException. The returned
    	// context is always new, and it gets its own copy of the environment.
    	if (absoluteName.equals(getContextUrl())) {
    		//The context URL itself has been looked up.
    		//Return a new context for that URL.
            return new ObMimicJndiContext(getContextUrl(), this.environment);
    	}
    	
        // Once resolved against this context, every other name must carry the "java:" scheme. From
        // the root context, a bare "comp/env" is rejected here.
        if (!absoluteName.startsWith(SCHEME_IDENTIFIER)) {
        	final InvalidNameException e = new InvalidNameException(
        		MESSAGES.getMessage("INVALID_JAVA_URL", name)
        	);
        	LoggingUtilities.logThrow(e, Level.FINE);
        	throw e;
        }
    	
    	//Work on a copy of the current JNDI bindings.
    	final JndiBindings bindings = ObMimicJndi.getCurrentJndiBindings().copy();
    	
        // A binding can hold null. A present binding returns its value even when that is null, so
        // callers can't use null to tell "bound to null" from anything else.
        if (bindings.isBindingPresent(absoluteName)) {
        	//There is an object bound to the specified name.  Return it.
        	return bindings.getBoundValue(absoluteName);
        }
        
    	//JNDI path elements that don't represent bound objects are still valid.  For
    	//example: if comp/a/b/c is bound but comp and b are not bound, looking up
    	//"java:/comp", "java:/comp/a", "java:/comp/a/b", "java:/comp/" and
    	//"java:/comp/a/b/" are still valid and cause non-null contexts to be
    	//returned.
    	
    	String baseName = absoluteName;
    	// Trailing separators are stripped so that "java:/comp/" and "java:/comp" name the same
    	// directory. For example, "java:/comp//" becomes "java:/comp". The returned context
    	// therefore never ends with a separator, which the constructor would reject.
    	while (baseName.endsWith(SEPARATOR)) {
    		//Remove any trailing slashes.
    		baseName = baseName.substring(0, baseName.length() - SEPARATOR.length());
    	}
    	for (String boundName: bindings.getNames()) {
    		// The separator is appended before the prefix test so that a sibling sharing leading
    		// characters does not count. For example, "java:/comp/a" implies "java:/comp" exists,
    		// but "java:/compx/a" does not.
    		if (boundName.startsWith(baseName + SEPARATOR)) {
    			//The path represented by the specified name exists.
    			
    			//Return a new context for the specified name.
    			return new ObMimicJndiContext(baseName, this.environment);
    		}
    	}
    	
    	final NameNotFoundException e = new NameNotFoundException(
    		MESSAGES.getMessage(
    			"JAVA_URL_NOT_FOUND", absoluteName, name, getContextUrl()
    		)
    	);
    	LoggingUtilities.logThrow(e, Level.FINE);
    	throw e;
    }
	
	
    /**
     * The ObMimic implementation of {@link Context#bind(Name,Object)}.
     * 
     * @param name the name of the object to bind.
     * @param obj the object to bind to {@code name}.
     * 
     * @throws OperationNotSupportedException always (due to ObMimic's simplified
     *                                        JNDI implementation).
     * @throws NamingException for many reasons.  See the documentation for
     *                         {@link Context#bind(Name,Object)} and the documentation
     *                         for the exception classes.
	 */
    public void bind(Name name, Object obj) throws NamingException {
    	
        // All mutating operations ignore their arguments and always throw
        // OperationNotSupportedException, whether or not the context is closed and even for null
        // names.
        SystemUtilities.ignoreArgumentValue(name);
        SystemUtilities.ignoreArgumentValue(obj);
        
        final OperationNotSupportedException e = new OperationNotSupportedException(
            MESSAGES.getMessage("CONTEXT_OPERATION_NOT_SUPPORTED", "bind")
        );
        LoggingUtilities.logThrow(e, Level.FINE);
        throw e;
    }
    

	/**
	 * The ObMimic implementation of {@link Context#bind(String,Object)}.
	 *
	 * @param name the name of the object to bind.
	 * @param obj the object to bind to {@code name}.
     * 
     * @throws OperationNotSupportedException always (due to ObMimic's simplified
     *                                        JNDI implementation).
     * @throws NamingException for many reasons.  See the documentation for
     *                         {@link Context#bind(String,Object)} and the
     *                         documentation for the exception classes.
	 */
    public void bind(String name, Object obj) throws NamingException {
    	
        SystemUtilities.ignoreArgumentValue(name);
        SystemUtilities.ignoreArgumentValue(obj);
        
        final OperationNotSupportedException e = new OperationNotSupportedException(
            MESSAGES.getMessage("CONTEXT_OPERATION_NOT_SUPPORTED", "bind")
        );
        LoggingUtilities.logThrow(e, Level.FINE);
        throw e;
    }


    /**
     * The ObMimic implementation of {@link Context#rebind(Name,Object)}.
     * 
	 * @param name the name of the object to bind.
     * @param obj the object to bind to {@code name}.
     * 
     * @throws OperationNotSupportedException always (due to ObMimic's simplified
     *                                        JNDI implementation).
     * @throws NamingException for many reasons.  See the documentation for
     *                         {@link Context#rebind(Name,Object)} and the documentation
     *                         for the exception classes.
	 */
    public void rebind(Name name, Object obj) throws NamingException {
    	
        SystemUtilities.ignoreArgumentValue(name);
        SystemUtilities.ignoreArgumentValue(obj);
        
        final OperationNotSupportedException e = new OperationNotSupportedException(
            MESSAGES.getMessage("CONTEXT_OPERATION_NOT_SUPPORTED", "rebind")
        );
        LoggingUtilities.logThrow(e, Level.FINE);
        throw e;
    }


	/**
	 * The ObMimic implementation of {@link Context#rebind(String,Object)}.
	 *
	 * @param name the name of the object to bind.
	 * @param obj the object to bind to {@code name}.
     * 
     * @throws OperationNotSupportedException always (due to ObMimic's simplified
     *                                        JNDI implementation).
     * @throws NamingException for many reasons.  See the documentation for
     *                         {@link Context#rebind(String,Object)} and the
     *                         documentation for the exception classes.
	 */
    public void rebind(String name, Object obj) throws NamingException {
    	
        SystemUtilities.ignoreArgumentValue(name);
        SystemUtilities.ignoreArgumentValue(obj);
        
        final OperationNotSupportedException e = new OperationNotSupportedException(
            MESSAGES.getMessage("CONTEXT_OPERATION_NOT_SUPPORTED", "rebind")
        );
        LoggingUtilities.logThrow(e, Level.FINE);
        throw e;
    }


    /**
     * The ObMimic implementation of {@link Context#unbind(Name)}.
     * 
     * @param name the name of the object to unbind.
     * 
     * @throws OperationNotSupportedException always (due to ObMimic's simplified
     *                                        JNDI implementation).
     * @throws NamingException for many reasons.  See the documentation for
     *                         {@link Context#unbind(Name)} and the documentation for
     *                         the exception classes.
	 */
    public void unbind(Name name) throws NamingException {
    	
        SystemUtilities.ignoreArgumentValue(name);
        
        final OperationNotSupportedException e = new OperationNotSupportedException(
            MESSAGES.getMessage("CONTEXT_OPERATION_NOT_SUPPORTED", "unbind")
        );
        LoggingUtilities.logThrow(e, Level.FINE);
        throw e;
    }
    

	/**
	 * The ObMimic implementation of {@link Context#unbind(String)}.
	 *
	 * @param name the name of the object to unbind.
     * 
     * @throws OperationNotSupportedException always (due to ObMimic's simplified
     *                                        JNDI implementation).
     * @throws NamingException for many reasons.  See the documentation for
     *                         {@link Context#unbind(String)} and the documentation for
     *                         the exception classes.
	 */
    public void unbind(String name) throws NamingException {
    	
        SystemUtilities.ignoreArgumentValue(name);
        
        final OperationNotSupportedException e = new OperationNotSupportedException(
            MESSAGES.getMessage("CONTEXT_OPERATION_NOT_SUPPORTED", "unbind")
        );
        LoggingUtilities.logThrow(e, Level.FINE);
        throw e;
    }
    

    /**
     * The ObMimic implementation of {@link Context#rename(Name,Name)}.
     * 
     * @param oldName the name to rename.
     * @param newName the new name.
     * 
     * @throws OperationNotSupportedException always (due to ObMimic's simplified
     *                                        JNDI implementation).
     * @throws NamingException for many reasons.  See the documentation for
     *                         {@link Context#rename(Name,Name)} and the documentation
     *                         for the exception classes.
	 */
    public void rename(Name oldName, Name newName) throws NamingException {
    	
        SystemUtilities.ignoreArgumentValue(oldName);
        SystemUtilities.ignoreArgumentValue(newName);
        
        final OperationNotSupportedException e = new OperationNotSupportedException(
            MESSAGES.getMessage("CONTEXT_OPERATION_NOT_SUPPORTED", "rename")
        );
        LoggingUtilities.logThrow(e, Level.FINE);
        throw e;
    }
    

	/**
	 * The ObMimic implementation of {@link Context#rename(String,String)}.
	 *
	 * @param oldName the name to rename.
	 * @param newName the new name.
     * 
     * @throws OperationNotSupportedException always (due to ObMimic's simplified
     *                                        JNDI implementation).
     * @throws NamingException for many reasons.  See the documentation for
     *                         {@link Context#rename(String,String)} and the
     *                         documentation for the exception classes.
	 */
    public void rename(String oldName, String newName) throws NamingException {
    	
        SystemUtilities.ignoreArgumentValue(oldName);
        SystemUtilities.ignoreArgumentValue(newName);
        
        final OperationNotSupportedException e = new OperationNotSupportedException(
            MESSAGES.getMessage("CONTEXT_OPERATION_NOT_SUPPORTED", "rename")
        );
        LoggingUtilities.logThrow(e, Level.FINE);
        throw e;
    }


    /**
     * The ObMimic implementation of {@link Context#list(Name)}.
     * 
     * @param name the name of the context to list.
     * 
     * @return a list of the bindings in the specified context.
     * 
     * @throws ContextClosedException if this context is closed.
     * @throws NotContextException if the named object is not a {@link Context}.
     * @throws InvalidNameException if {@code name} is a {@link CompositeName} or is not
     *							    a valid {@code java:/} URL.
	 * @throws NullArgumentException if {@code name} is {@code null}.
     * @throws NamingException for many reasons.  See the documentation for
     *                         {@link Context#list(Name)} and the documentation for the
     *                         exception classes.
	 */
    public NamingEnumeration<NameClassPair> list(Name name) throws NamingException {
    	
        if (isClosed()) {
        	final ContextClosedException e = new ContextClosedException(
				MESSAGES.getMessage("CONTEXT_CLOSED")
        	);
        	LoggingUtilities.logThrow(e, Level.FINE);
        	throw e;
        }
        if (name == null) {
        	final NullArgumentException e = new NullArgumentException("name");
        	LoggingUtilities.logThrow(e, Level.FINE);
        	throw e;
        }
        
        return list(toUrlString(name));
    }

    
    /**
     * The ObMimic implementation of {@link Context#list(String)}.
     * 
     * @param name the name of the context to list.
     * 
     * @return a list of the bindings in the specified context.
     * 
     * @throws ContextClosedException if this context is closed.
     * @throws NotContextException if the named object is not a {@link Context}.
     * @throws InvalidNameException if {@code name} is not a valid {@code java:/} URL.
	 * @throws NullArgumentException if {@code name} is {@code null}.
     * @throws NamingException for many reasons.  See the documentation for
     *                         {@link Context#list(String)} and the documentation for
     *                         the exception classes.
     */
    public NamingEnumeration<NameClassPair> list(String name) throws NamingException {
    	
        if (isClosed()) {
        	final ContextClosedException e = new ContextClosedException(
				MESSAGES.getMessage("CONTEXT_CLOSED")
        	);
        	LoggingUtilities.logThrow(e, Level.FINE);
        	throw e;
        }
        if (name == null) {
        	final NullArgumentException e = new NullArgumentException("name");
        	LoggingUtilities.logThrow(e, Level.FINE);
        	throw e;
        }
        
    	// A non-empty name is listed by looking it up and then asking the resulting context to
    	// list "". For intermediate directories this yields a new context for that path, so the
    	// direct enumeration below only ever runs for an empty name.
    	if (name.length() > 0) {
    		//Look up the context to be listed.
        	
    		final Object value = lookup(name);
    		// Any Context implementation found in the bindings is delegated to, not just this
    		// class.
    		if (value instanceof Context) {
    			return ((Context) value).list("");
    		}

        	final String message;
            // A name bound to null is reported separately from a name bound to a non-context
            // object. Both cases still raise NotContextException.
            if (value == null) {
            	message = MESSAGES.getMessage(
            		"LIST_NAME_IS_NULL", name, getContextUrl()
            	);
            }
            else {
            	message = MESSAGES.getMessage(
            		"LIST_NAME_IS_NOT_CONTEXT", name, getContextUrl(),
            		ClassUtilities.getClassName(value.getClass())
            	);
            }
        	final NotContextException e = new NotContextException(message);
        	LoggingUtilities.logThrow(e, Level.FINE);
        	throw e;
    	}
        
        final Set<NameClassPair> pairs = new HashSet<NameClassPair>();
        
    	//Work on a copy of the current JNDI bindings.
    	final JndiBindings bindings = ObMimicJndi.getCurrentJndiBindings().copy();
    	
        //Find the directly bound objects.
        for (String boundName: findDirectlyBoundNames(bindings)) {
        	
        	// Each child name is relative to this context. Resolving it back gives the full name
        	// used to query the bindings and to set the name in the namespace.
        	final String absoluteName = toAbsoluteName(boundName);
        	
        	final String className;
        	// A child that is not itself bound is only a path element, for example "env" when only
        	// "env/ds" is bound. Such a child is reported with this class's name, because looking
        	// it up returns an instance of this class.
        	if (bindings.isBindingPresent(absoluteName)) {
        		final Object boundValue = bindings.getBoundValue(absoluteName);
        		if (boundValue == null) {
        			// A child bound to null has a null class name.
        			className = null;
        		}
        		else {
        			className = ClassUtilities.getClassName(boundValue.getClass());
        		}
        	}
        	else {
        		className = ClassUtilities.getClassName(this.getClass());
        	}
        	
        	// The pair's name is relative to this context, hence the relative flag is true.
        	final NameClassPair pair = new NameClassPair(boundName, className, true);
        	pair.setNameInNamespace(absoluteName);
        	pairs.add(pair);
        }
        
        // The order of entries follows the HashSet and is not sorted.
        return new SimpleNameClassPairEnumeration(new ArrayList<NameClassPair>(pairs));
    }

    
    /**
     * The ObMimic implementation of {@link Context#listBindings(Name)}.
     * 
     * @param name the name of the context to list.
     * 
     * @return a list of the bindings in the specified context.
     * 
     * @throws ContextClosedException if this context is closed.
     * @throws NotContextException if the named object is not a {@link Context}.
     * @throws InvalidNameException if {@code name} is a {@link CompositeName} or is not
     *							    a valid {@code java:/} URL.
	 * @throws NullArgumentException if {@code name} is {@code null}.
     * @throws NamingException for many reasons.  See the documentation for
     *                         {@link Context#listBindings(Name)} and the documentation
     *                         for the exception classes.
	 */
    public NamingEnumeration<Binding> listBindings(Name name) throws NamingException {
    	
        if (isClosed()) {
        	final ContextClosedException e = new ContextClosedException(
				MESSAGES.getMessage("CONTEXT_CLOSED")
        	);
        	LoggingUtilities.logThrow(e, Level.FINE);
        	throw e;
        }
        if (name == null) {
        	final NullArgumentException e = new NullArgumentException("name");
        	LoggingUtilities.logThrow(e, Level.FINE);
        	throw e;
        }
        
        return listBindings(toUrlString(name));
    }

    
    /**
     * The ObMimic implementation of {@link Context#listBindings(String)}.
     * 
     * @param name the name of the context to list.
     * 
     * @return a list of the bindings in the specified context.
     * 
     * @throws ContextClosedException if this context is closed.
     * @throws NotContextException if the named object is not a {@link Context}.
     * @throws InvalidNameException if {@code name} is not a valid {@code java:/} URL.
	 * @throws NullArgumentException if {@code name} is {@code null}.
     * @throws NamingException for many reasons.  See the documentation for
     *                         {@link Context#listBindings(String)} and the
     *                         documentation for the exception classes.
     */
    public NamingEnumeration<Binding> listBindings(String name) throws NamingException {
    	
        if (isClosed()) {
        	final ContextClosedException e = new ContextClosedException(
				MESSAGES.getMessage("CONTEXT_CLOSED")
        	);
        	LoggingUtilities.logThrow(e, Level.FINE);
        	throw e;
        }
        if (name == null) {
        	final NullArgumentException e = new NullArgumentException("name");
        	LoggingUtilities.logThrow(e, Level.FINE);
        	throw e;
        }
        
    	if (name.length() > 0) {
    		//Look up the context to be listed.
    		final Object value = lookup(name);
    		if (value instanceof Context) {
    			// Delegation to the looked-up context mirrors list(String). Only an empty name
    			// enumerates directly.
    			return ((Context) value).listBindings("");
    		}
    		
        	final String message;
            if (value == null) {
            	message = MESSAGES.getMessage(
            		"LIST_NAME_IS_NULL", name, getContextUrl()
            	);
            }
            else {
            	message = MESSAGES.getMessage(
            		"LIST_NAME_IS_NOT_CONTEXT", name, getContextUrl(),
            		ClassUtilities.getClassName(value.getClass())
            	);
            }
        	final NotContextException e = new NotContextException(message);
        	LoggingUtilities.logThrow(e, Level.FINE);
        	throw e;
    	}
        
        final Set<Binding> results = new HashSet<Binding>();
    	
    	//Work on a copy of the current JNDI bindings.
    	final JndiBindings bindings = ObMimicJndi.getCurrentJndiBindings().copy();
    	
        //Find the directly bound objects.
        for (String boundName: findDirectlyBoundNames(bindings)) {
        	
        	final String absoluteName = toAbsoluteName(boundName);
        	
        	final Object boundValue;
        	final String className;
        	if (bindings.isBindingPresent(absoluteName)) {
        		boundValue = bindings.getBoundValue(absoluteName);
        		if (boundValue == null) {
        			className = null;
        		}
        		else {
        			className = ClassUtilities.getClassName(boundValue.getClass());
        		}
        	}
        	else {
        		//An unbound name path element has been encountered; return a context
        		//for it.
        		
    			boundValue = new ObMimicJndiContext(absoluteName, getEnvironment());
    			// For a path-only child, listBindings reports the Context interface name, whereas
    			// list reports this class's name for the same entry.
    			className = ClassUtilities.getClassName(Context.class);
        	}
        	
        	// The binding name is relative to this context, so the relative flag is true. The full
        	// name is set separately just below.
        	final Binding binding = new Binding(boundName, boundValue, true);
        	binding.setClassName(className);
        	binding.setNameInNamespace(absoluteName);
        	results.add(binding);
        }
        
        return new SimpleBindingEnumeration(new ArrayList<Binding>(results));
    }

    
    /**
     * The ObMimic implementation of {@link Context#destroySubcontext(Name)}.
     * 
     * @param name the name of the subcontext to destroy.
     * 
     * @throws OperationNotSupportedException always (due to ObMimic's simplified
     *                                        JNDI implementation).
     * @throws NamingException for many reasons.  See the documentation for
     *                         {@link Context#destroySubcontext(Name)} and the
     *                         documentation for the exception classes.
	 */
    public void destroySubcontext(Name name) throws NamingException {
    	
        SystemUtilities.ignoreArgumentValue(name);
        
        final OperationNotSupportedException e = new OperationNotSupportedException(
            MESSAGES.getMessage(
                "CONTEXT_OPERATION_NOT_SUPPORTED", "destroySubcontext"
            )
        );
        LoggingUtilities.logThrow(e, Level.FINE);
        throw e;
    }
    

    /**
     * The ObMimic implementation of {@link Context#destroySubcontext(String)}.
     * 
     * @param name the name of the subcontext to destroy.
     * 
     * @throws OperationNotSupportedException always (due to ObMimic's simplified
     *                                        JNDI implementation).
     * @throws NamingException for many reasons.  See the documentation for
     *                         {@link Context#destroySubcontext(String)} and the
     *                         documentation for the exception classes.
	 */
    public void destroySubcontext(String name) throws NamingException {
    	
        SystemUtilities.ignoreArgumentValue(name);
        
        final OperationNotSupportedException e = new OperationNotSupportedException(
            MESSAGES.getMessage(
                "CONTEXT_OPERATION_NOT_SUPPORTED", "destroySubcontext"
            )
        );
        LoggingUtilities.logThrow(e, Level.FINE);
        throw e;
    }
    

    /**
     * The ObMimic implementation of {@link Context#createSubcontext(Name)}.
     * 
     * @param name the name of the subcontext to create.
     * 
     * @return the new subcontext.
     * 
     * @throws OperationNotSupportedException always (due to ObMimic's simplified
     *                                        JNDI implementation).
     * @throws NamingException for many reasons.  See the documentation for
     *                         {@link Context#createSubcontext(Name)} and the
     *                         documentation for the exception classes.
	 */
    public Context createSubcontext(Name name) throws NamingException {
    	
        SystemUtilities.ignoreArgumentValue(name);
        
        final OperationNotSupportedException e = new OperationNotSupportedException(
            MESSAGES.getMessage(
                "CONTEXT_OPERATION_NOT_SUPPORTED", "createSubcontext"
            )
        );
        LoggingUtilities.logThrow(e, Level.FINE);
        throw e;
    }
    

    /**
     * The ObMimic implementation of {@link Context#createSubcontext(String)}.
     * 
     * @param name the name of the subcontext to create.
     * 
     * @return the new subcontext.
     * 
     * @throws OperationNotSupportedException always (due to ObMimic's simplified
     *                                        JNDI implementation).
     * @throws NamingException for many reasons.  See the documentation for
     *                         {@link Context#createSubcontext(String)} and the
     *                         documentation for the exception classes.
	 */
    public Context createSubcontext(String name) throws NamingException {
    	
        SystemUtilities.ignoreArgumentValue(name);
        
        final OperationNotSupportedException e = new OperationNotSupportedException(
            MESSAGES.getMessage(
                "CONTEXT_OPERATION_NOT_SUPPORTED", "createSubcontext"
            )
        );
        LoggingUtilities.logThrow(e, Level.FINE);
        throw e;
    }
    

    /**
     * The ObMimic implementation of {@link Context#lookupLink(Name)}.
     * 
     * @param name the name to look up.
     * 
     * @return the object referred to by {@code name}.
     * 
     * @throws OperationNotSupportedException always (due to ObMimic's simplified
     *                                        JNDI implementation).
     * @throws NamingException for many reasons.  See the documentation for
     *                         {@link Context#lookupLink(Name)} and the documentation
     *                         for the exception classes.
	 */
    public Object lookupLink(Name name) throws NamingException {
    	
        SystemUtilities.ignoreArgumentValue(name);
        
        final OperationNotSupportedException e = new OperationNotSupportedException(
            MESSAGES.getMessage("CONTEXT_OPERATION_NOT_SUPPORTED", "lookupLink")
        );
        LoggingUtilities.logThrow(e, Level.FINE);
        throw e;
    }
    

    /**
     * The ObMimic implementation of {@link Context#lookupLink(String)}.
     * 
     * @param name the name to look up.
     * 
     * @return the object referred to by {@code name}.
     * 
     * @throws OperationNotSupportedException always (due to ObMimic's simplified
     *                                        JNDI implementation).
     * @throws NamingException for many reasons.  See the documentation for
     *                         {@link Context#lookupLink(String)} and the
     *                         documentation for the exception classes.
	 */
    public Object lookupLink(String name) throws NamingException {
    	
        SystemUtilities.ignoreArgumentValue(name);
        
        final OperationNotSupportedException e = new OperationNotSupportedException(
            MESSAGES.getMessage("CONTEXT_OPERATION_NOT_SUPPORTED", "lookupLink")
        );
        LoggingUtilities.logThrow(e, Level.FINE);
        throw e;
    }
    

    /**
     * The ObMimic implementation of {@link Context#getNameParser(Name)}.
     * 
     * @param name the name for which a parser is required.
     * 
     * @return a {@link NameParser} for {@code java:/} URLs.
     * 
     * @throws ContextClosedException if this context is closed.
     * @throws NamingException for many reasons.  See the documentation for
     *                         {@link Context#getNameParser(Name)} and the
     *                         documentation for the exception classes.
	 */
    public NameParser getNameParser(Name name) throws NamingException {
    	
        // The name does not affect the result: every name gets the same shared parser. A null name
        // is therefore accepted here.
        SystemUtilities.ignoreArgumentValue(name);
    	
        if (isClosed()) {
        	final ContextClosedException e = new ContextClosedException(
				MESSAGES.getMessage("CONTEXT_CLOSED")
        	);
        	LoggingUtilities.logThrow(e, Level.FINE);
        	throw e;
        }
        
        // One parser instance is shared by all contexts and returned repeatedly.
        return NAME_PARSER;
    }
    

    /**
     * The ObMimic implementation of {@link Context#getNameParser(String)}.
     * 
     * @param name the name for which a parser is required.
     * 
     * @return a {@link NameParser} for {@code java:/} URLs.
     * 
     * @throws ContextClosedException if this context is closed.
     * @throws NamingException for many reasons.  See the documentation for
     *                         {@link Context#getNameParser(String)} and the
     *                         documentation for the exception classes.
	 */
    public NameParser getNameParser(String name) throws NamingException {
    	
        SystemUtilities.ignoreArgumentValue(name);
    	
        if (isClosed()) {
        	final ContextClosedException e = new ContextClosedException(
				MESSAGES.getMessage("CONTEXT_CLOSED")
        	);
        	LoggingUtilities.logThrow(e, Level.FINE);
        	throw e;
        }
        
        return NAME_PARSER;
    }
    

    /**
     * The ObMimic implementation of {@link Context#composeName(Name,Name)}.
     * 
     * @param name the name to be composed.
     * @param prefix the prefix of {@code name}.
     * 
     * @return a parsed {@code java:/} URL composed from the concatenation of
     *         {@code name} and its {@code prefix}.
     * 
     * @throws ContextClosedException if this context is closed.
	 * @throws NullArgumentException if {@code name} or {@code prefix} is {@code null}.
     * @throws NamingException for many reasons.  See the documentation for
     *                         {@link Context#composeName(Name,Name)} and the
     *                         documentation for the exception classes.
	 */
    public Name composeName(Name name, Name prefix) throws NamingException {
    	
        if (isClosed()) {
        	final ContextClosedException e = new ContextClosedException(
				MESSAGES.getMessage("CONTEXT_CLOSED")
        	);
        	LoggingUtilities.logThrow(e, Level.FINE);
        	throw e;
        }
        if (name == null) {
        	final NullArgumentException e = new NullArgumentException("name");
        	LoggingUtilities.logThrow(e, Level.FINE);
        	throw e;
        }
        if (prefix == null) {
        	final NullArgumentException e = new NullArgumentException("prefix");
        	LoggingUtilities.logThrow(e, Level.FINE);
        	throw e;
        }
        
        final String composedString =
        								composeName(toUrlString(name), toUrlString(prefix));

        // The composed string is re-parsed with the shared java URL parser to return a Name.
        return getNameParser(composedString).parse(composedString);
    }
    

    /**
     * The ObMimic implementation of {@link Context#composeName(String,String)}.
     * 
     * @param name the name to be composed.
     * @param prefix the prefix of {@code name}.
     * 
     * @return a {@code java:/} URL composed from the concatenation of {@code name}
     *         and its {@code prefix}.
     * 
     * @throws ContextClosedException if this context is closed.
	 * @throws NullArgumentException if {@code name} or {@code prefix} is {@code null}.
     * @throws NamingException for many reasons.  See the documentation for
     *                         {@link Context#composeName(String,String)} and the
     *                         documentation for the exception classes.
	 */
    public String composeName(String name, String prefix) throws NamingException {
    	
        if (isClosed()) {
        	final ContextClosedException e = new ContextClosedException(
				MESSAGES.getMessage("CONTEXT_CLOSED")
        	);
        	LoggingUtilities.logThrow(e, Level.FINE);
        	throw e;
        }
        if (name == null) {
        	final NullArgumentException e = new NullArgumentException("name");
        	LoggingUtilities.logThrow(e, Level.FINE);
        	throw e;
        }
        if (prefix == null) {
        	final NullArgumentException e = new NullArgumentException("prefix");
        	LoggingUtilities.logThrow(e, Level.FINE);
        	throw e;
        }
        
        // The prefix comes first, so composeName("env", "java:/comp") gives "java:/comp/env". The
        // result is not checked against the bindings or the scheme.
        return appendName(prefix, name);
    }
    

	/**
	 * The ObMimic implementation of {@link Context#addToEnvironment(String,Object)}.
	 *
	 * @param propName the name of the property to add.
	 * @param propVal the value of the property to add.
     * 
     * @throws OperationNotSupportedException always (due to ObMimic's simplified
     *                                        JNDI implementation).
     * @throws NamingException for many reasons.  See the documentation for
     *                         {@link Context#addToEnvironment(String, Object)} and the
     *                         documentation for the exception classes.
	 */
    public Object addToEnvironment(String propName, Object propVal)
    															throws NamingException {
    	
        // Environment changes are refused in the same way, so the environment fixed at
        // construction never changes until close clears it.
        SystemUtilities.ignoreArgumentValue(propName);
        SystemUtilities.ignoreArgumentValue(propVal);

        final OperationNotSupportedException e = new OperationNotSupportedException(
            MESSAGES.getMessage(
                "CONTEXT_OPERATION_NOT_SUPPORTED", "addToEnvironment"
            )
        );
        LoggingUtilities.logThrow(e, Level.FINE);
        throw e;
	}


	/**
	 * The ObMimic implementation of
	 * {@link Context#removeFromEnvironment(String)}.
	 *
	 * @param propName the name of the property to remove.
	 * 
     * @throws OperationNotSupportedException always (due to ObMimic's simplified
     *                                        JNDI implementation).
     * @throws NamingException for many reasons.  See the documentation for
     *                         {@link Context#removeFromEnvironment(String)} and the
     *                         documentation for the exception classes.
	 */
    public Object removeFromEnvironment(String propName) throws NamingException {
    	
        SystemUtilities.ignoreArgumentValue(propName);

        final OperationNotSupportedException e = new OperationNotSupportedException(
            MESSAGES.getMessage(
                "CONTEXT_OPERATION_NOT_SUPPORTED", "removeFromEnvironment"
            )
        );
        LoggingUtilities.logThrow(e, Level.FINE);
        throw e;
	}


    /**
     * The ObMimic implementation of {@link Context#getEnvironment()}.
     * 
     * @return the environment for this context.
     * 
     * @throws ContextClosedException if this context is closed.
     * @throws NamingException for many reasons.  See the documentation for
     *                         {@link Context#getEnvironment()} and the documentation
     *                         for the exception classes.
	 */
	public Hashtable<?, ?> getEnvironment() throws NamingException {

        if (isClosed()) {
        	final ContextClosedException e = new ContextClosedException(
				MESSAGES.getMessage("CONTEXT_CLOSED")
        	);
        	LoggingUtilities.logThrow(e, Level.FINE);
        	throw e;
        }
        
    	// A context created with a null environment, or one that has been closed, holds null here.
    	if (this.environment == null) {
    		return null;
    	}
    	else {
            //Return a copy of the environment.
	        return (Hashtable<?, ?>) this.environment.clone();
    	}
	}
	

    /**
     * The ObMimic implementation of {@link Context#close()}.
     * 
     * @throws NamingException for many reasons.  See the documentation for
     *                         {@link Context#close()} and the documentation for
     *                         the exception classes.
	 */
	public void close() throws NamingException {
		
		// Closing has no closed check, so calling it again has no further effect. Afterwards every
		// operation that checks isClosed throws ContextClosedException.
		this.environment = null;
		this.closed = true;
	}
	

    /**
     * The ObMimic implementation of {@link Context#getNameInNamespace()}.
     * 
     * @return this context's URL.
     * 
     * @throws ContextClosedException if this context is closed.
     * @throws NamingException for many reasons.  See the documentation for
     *                         {@link Context#getNameInNamespace()} and the
     *                         documentation for the exception classes.
	 */
	public String getNameInNamespace() throws NamingException {
		
        if (isClosed()) {
        	final ContextClosedException e = new ContextClosedException(
				MESSAGES.getMessage("CONTEXT_CLOSED")
        	);
        	LoggingUtilities.logThrow(e, Level.FINE);
        	throw e;
        }
        
		// For the root context, this returns the empty string.
		return getContextUrl();
	}

	
    /**
     * Find the names for the objects bound to this context via the specified JNDI
     * bindings.
     * 
	 * @param bindings the JNDI bindings to search.
	 * 
     * @return an unmodifiable set of the direct child names of this {@code java:/} URL.
     * 
	 * @throws NullArgumentException if {@code bindings} is {@code null}.
	 */
	protected Set<String> findDirectlyBoundNames(JndiBindings bindings) {
		
		if (bindings == null) {
        	final NullArgumentException e = new NullArgumentException("bindings");
        	LoggingUtilities.logThrow(e, Level.FINE);
        	throw e;
		}

        final Set<String> names = new HashSet<String>();
        
        //Identify this context's URL prefix (ending with a separator).
        final String prefix = getContextUrl() + (
        	(getContextUrl().length() > 0) ? SEPARATOR : ""
        );
        
        // The scan holds the monitor of the bindings object passed in for its whole duration,
        // including the test hook below.
        synchronized (bindings) {
	        for (String fullName: bindings.getNames()) {
	        	if (fullName.startsWith(prefix)) {
	        		//The bound object is for this context.
	        		
	        		//Remove the prefix from the name.
	        		String relativeName = fullName.substring(prefix.length());
	        		
	        		//Check for a directly bound name component.
	        		final int separatorIndex = relativeName.indexOf(SEPARATOR.codePointAt(0));
	        		if (separatorIndex >= 0) {
	        			//This is a name component for a sub-context of this context,
	        			//rather than a name component for an object bound directly to
	        			//this context, so remove the path part.
	        			relativeName = relativeName.substring(0, separatorIndex);
	        		}
	        		
	        		names.add(relativeName);
	        	}
	        }
        	
        	//Provide the possibility of testing exception handling.
        	TestUtilities.allowTestingOfExitDueToRuntimeException(0);
        }
        
        // The result is unmodifiable, and its iteration order is that of a HashSet, so callers
        // must not rely on any ordering.
        return Collections.unmodifiableSet(names);
	}


	/**
     * Convert the specified local name to an absolute name by appending it to this
     * context's URL.
     * 
	 * @param name the name to convert.
	 * 
	 * @return the corresponding absolute name.
	 * 
	 * @throws NullArgumentException if {@code name} is {@code null}.
	 */
	protected String toAbsoluteName(String name) {
		
		if (name == null) {
        	final NullArgumentException e = new NullArgumentException("name");
        	LoggingUtilities.logThrow(e, Level.FINE);
        	throw e;
		}

		// The name is resolved against this context's URL, not treated as absolute. For example,
		// with context "java:/comp" and name "env/ds" the result is "java:/comp/env/ds". With an
		// empty context URL, the name comes back unchanged, so the root context accepts only full
		// "java:" names.
		return appendName(getContextUrl(), name);
	}


	/**
	 * Append the specified name to the specified prefix and return the result.
	 * 
	 * Separators are added as needed.
	 * 
	 * @param prefix the prefix to which {@code name} is to be appended.
	 * @param name the name to be appended to {@code prefix}.
	 * 
	 * @return {@code name} appended to {@code prefix}.
	 * 
	 * @throws NullArgumentException if {@code prefix} or {@code name} is {@code null}.
	 */
	protected String appendName(String prefix, String name) {
		
        if (prefix == null) {
        	final NullArgumentException e = new NullArgumentException("prefix");
        	LoggingUtilities.logThrow(e, Level.FINE);
        	throw e;
        }
        if (name == null) {
        	final NullArgumentException e = new NullArgumentException("name");
        	LoggingUtilities.logThrow(e, Level.FINE);
        	throw e;
        }
        
        // A separator is inserted only when both parts are non-empty and neither already supplies
        // one at the join. So "java:/comp" + "env" gives "java:/comp/env", "java:/comp/" + "env"
        // gives "java:/comp/env", and "" + "env" gives "env".
        final boolean bothNonEmpty = (prefix.length() > 0) && (name.length() > 0);
        final boolean hasSeparator =
        							prefix.endsWith(SEPARATOR) || name.startsWith(SEPARATOR);
        final boolean needsSeparator = bothNonEmpty && (! hasSeparator);
        
    	// An empty prefix or empty name leaves the other part untouched. This is why looking up ""
    	// from a context yields exactly that context's URL.
    	return prefix + (needsSeparator ? SEPARATOR : "") + name;
	}
	
	
    /**
     * Get the URL part for the specified parsed name.
     * 
     * @param name a parsed {@code java:/} URL.
     * 
     * @return the corresponding URL string.
     * 
     * @throws InvalidNameException if {@code name} is a {@link CompositeName}.
	 * @throws NullArgumentException if {@code name} is {@code null}.
	 */
	protected String toUrlString(Name name) throws InvalidNameException {
		
        if (name == null) {
        	final NullArgumentException e = new NullArgumentException("name");
        	LoggingUtilities.logThrow(e, Level.FINE);
        	throw e;
        }
        
        // CompositeName is refused; only names from the java URL parser, or other compound names,
        // are joined below.
        if (name instanceof CompositeName) {
            //Composite names are not supported.
            final InvalidNameException e = new InvalidNameException(
            	MESSAGES.getMessage("COMPOSITE_NAMES_NOT_SUPPORTED", name)
            );
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        
        final StringBuilder builder = new StringBuilder();
        // The components are joined with "/", and the result is then resolved against this context
        // like a string name. For example, the components "java:", "comp" and "env" give
        // "java:/comp/env".
        for (int i = 0; i < name.size(); i++) {
        	if (i > 0) builder.append(SEPARATOR);
        	builder.append(name.get(i));
        }
        
        return builder.toString();
	}
	
	
	/**
	 * Determine if the specified context URL is a {@code java:/} URL or not.
	 * 
	 * @param url a valid context URL.
	 * 
	 * @return true if {@code url} is a {@code java:/} URL, false otherwise.
	 */
	protected boolean isJavaUrl(String url) {
		
		// A null URL gives false rather than throwing.
		return (url != null) && url.startsWith(SCHEME_IDENTIFIER);
	}
}
