package com.solvadex.obmimic.substate.servlet.http;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.lang.ClassUtilities;
import com.solvadex.obcommon.lang.ObjectUtilities;
import com.solvadex.obcommon.text.TextUtilities;
import com.solvadex.obmimic.core.AbstractMimicState;
import com.solvadex.obmimic.core.MimicState;

import java.security.Principal;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;

/**
 * The authentication state of the {@link Principal} making an
 * {@code javax.servlet.http.HttpServletRequest}.
 * 
 * @see javax.servlet.http.HttpServletRequest
 */
public class HttpServletRequestAuthentication extends AbstractMimicState {
  
  /**
   * The authentication type. Null if not set.
   * 
   * @see javax.servlet.http.HttpServletRequest#getAuthType()
   */
  private String authType = null;
  
  
  /**
   * The associated Principal. null if not set. 
   * 
   * @see javax.servlet.http.HttpServletRequest#getRemoteUser() 
   * @see javax.servlet.http.HttpServletRequest#getUserPrincipal()
   */
  private Principal principal = null;
  
  
  /**
   * The authorized security roles.
   * 
   * @see #isPrincipalAuthorizedForLogicalRole(String)
   * @see #setAuthorizedLogicalRoleNames(String...)
   * @see #getAuthorizedLogicalRoleNames()
   * 
   * @see javax.servlet.http.HttpServletRequest#isUserInRole(String)
   */
  private final Set<String> authorizedLogialRoleNames = new HashSet<String>();
  
  
  /**
   * Constructs an {@code HttpServletRequestAuthentication} object to 
   * hold state information related to a request user's authentication
   * state.
   * 
   * <p> The authentication state is set to the default of no user, no 
   * authorized roles, no authentication type etc.
   */
  public HttpServletRequestAuthentication() {
  }
  
  
  /**
   * Clear the mimic state by resetting it to it's default state.
   * 
   * <p>Note:  This implementation completely resets the mimic state by 
   * replacing the mimic state with a new {@code HttpServletRequestAuthentication} 
   * object.
   * 
   * @see #copyFrom(MimicState)
   */
  public void clear() {
    /*
     * To completely clear ourself we simply replace all of our state with a
     * new HttpServletRequestAuthentication object representing the default
     * state.
     */
    copyFrom(new HttpServletRequestAuthentication());
  }
  
  
  /** 
   * Copy mimic state from another {@code MimicState} object.
   * 
   * <p>The other {@code MimicState} object must be the same specific type as 
   * this {@code MimicState} object. 
   * 
   * @param other The other {@code MimicState} object to copy state from. 
   * Must not be null, may be the same as this {@code MimicState} object.
   * Must be an instance of {@code HttpServletRequestAuthentication}.
   * @see #clear()
   */
  public void copyFrom(MimicState other) { 
    validateCopyFromArgument(other);
    
    // The early return avoids clearing this object's roles before reading them from itself.
    if (other == this) return;
    
    super.copyFrom(other);
    
    // Cast to the known instance type for access to specific state.
    final HttpServletRequestAuthentication authentication 
        = ClassUtilities.castKnownInstance(
            HttpServletRequestAuthentication.class, other);
    
    this.authType   = authentication.getAuthType();
    // The Principal is shared rather than copied, in the same way setPrincipal stores it as
    // passed.
    this.principal  = authentication.getPrincipal();
    
    // roles
    this.authorizedLogialRoleNames.clear();
    // The roles are read through the getter, which returns a fresh array.
    for (String roleName : authentication.getAuthorizedLogicalRoleNames()){
      this.authorizedLogialRoleNames.add(roleName);
    }
 } 
  
  
  /** 
   * Compare this {@code HttpServletRequestAuthentication} object with 
   * another for state equality
   * 
   * @param other The other {@code Object} object to compare with. Will
   * be an instance of {@code HttpServletRequestAuthentication}.
   * @return {@code true} if {@code other} and {@code this} have the same
   * state and are consequently considered semantically equal. {@code false}
   * If not 
   * @see #hashCode
   */
  @Override
  protected boolean internalEquals(Object other) {
    
    // NOTE:  We can safely assume that other is of the specific type as this
    // (because AbstractMimicState.equals ensures this).

    
    if (!super.internalEquals(other)) return false;
    HttpServletRequestAuthentication authentication = (HttpServletRequestAuthentication) other;
    
    if (!ObjectUtilities.equals(this.authType, authentication.authType)) return false;
    if (!ObjectUtilities.equals(this.principal, authentication.principal)) return false;
    // Role names are compared as a set, so order and duplicates make no difference.
    if (!this.authorizedLogialRoleNames.equals(authentication.authorizedLogialRoleNames)) return false;
    
    return true;
  }
  
  
  /** 
   * The hash code of the {@link AbstractMimicState} {@code super}-class
   * state combined with a hash code from this object's state.
   * 
   * @return The hash code of this object.
   * @see #internalEquals(Object)
   */
   public int hashCode() {
    return ObjectUtilities.calculateStandardHashCode(
        super.hashCode(),
        this.authType,
        this.principal,
        this.authorizedLogialRoleNames);

  }

  
  /** 
   * Get a string representation of this object.
   * 
   * @return The String representation of this object.
   * @see #hashCode()
   */
  public String toString() {
    final StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append(super.toString());

    //append our values to this object

    stringBuilder.append("{ authType=");
    stringBuilder.append(TextUtilities.wrapStringWithQuotes(this.getAuthType()));

    stringBuilder.append(", principal=");
    if(this.getPrincipal() == null){
      stringBuilder.append("null");
    }else{
      stringBuilder.append(ClassUtilities.getClassName(this.getPrincipal().getClass()));
      stringBuilder.append("(name=");
      stringBuilder.append(TextUtilities.wrapStringWithQuotes(this.getPrincipal().getName()));
      stringBuilder.append(')');
    }

    // roles
    stringBuilder.append(", roles=");
    // The flag places a comma between roles only. For example, roles a and b print as { "a", "b"
    // }.
    boolean hasOneRole = false;  // so we can add commas between 1st & successive roles
    stringBuilder.append('{');

    for(String roleName: this.getAuthorizedLogicalRoleNames() ){
      if(hasOneRole) stringBuilder.append(','); // add separator 
      stringBuilder.append(' ');
      stringBuilder.append(TextUtilities.wrapStringWithQuotes(roleName));
      hasOneRole = true;   
    }

    stringBuilder.append(' ');
    stringBuilder.append('}');
    stringBuilder.append(' ');

    stringBuilder.append('}');

     return stringBuilder.toString();
   }
  
  
  /**
   * Determines if the current principal is authorized for the logical role
   * name.
   * 
   * <p><ul>
   * <li> If there is no principal then the answer is {@code false}
   * <li> if there is a principal and the role name is not in the authorized
   * role names, then the answer is false.
   * <li> if there is a principal and the role name is in the authorized
   * role names, then the answer is true.
   * </ul>
   * 
   * @param logicalRoleName The logical role name of the role in question.
   * @return true if there is a principal and {@code logicalRoleName} is one
   * of the authorized logical role names; false otherwise.
   */
  public boolean isPrincipalAuthorizedForLogicalRole(String logicalRoleName) {
    // Without a principal the answer is always false, whatever role names are stored. A null role
    // name returns true only if null was stored as a role.
    return (this.principal != null) ? authorizedLogialRoleNames.contains(logicalRoleName) : false;
  }
  
  
  /**
   * Set the authentication type used for the current request.
   * 
   * <p>The typical base authentication types can be found in
   * {@code HttpServletRequest.BASIC_AUTH},
   * {@code HttpServletRequest.FORM_AUTH},
   * {@code HttpServletRequest.CLIENT_CERT_AUTH} and
   * {@code HttpServletRequest.DIGEST_AUTH}.
   * 
   * @param newAuthType The new authentication type. May be null.
   * @see #getAuthType() 
   */
  public void setAuthType(String newAuthType){
    this.authType = newAuthType;  
  }
  
  
  /**
   * Get the authentication type used for the current request.
   * 
   * @return The authentication type or {@code null} if not set.
   * @see #setAuthType(String) 
   */
  public String getAuthType() {
    return authType;
  }
  
  
  /** 
   * Set the {@link Principal} making the request.
   * 
   * <p>The passed {@code Principal} is stored as is, not copied.
   * 
   * @param newPrincipal The new {@code Principal}. null ok.
   * @see #getPrincipal() 
   */
  public void setPrincipal(Principal newPrincipal){
    this.principal = newPrincipal;
  }
  
  /** 
   * Get the {@link Principal} making the request.
   * 
   * @return The stored {@code Principal}. May be null.
   * @see #setPrincipal(Principal)
   */
  public Principal getPrincipal() {
    return principal;
  }
  
  
  /** 
   * Set the logical role names authorized for the {@code Principal}.
   * 
   * <p>Any previously set role names are replaced. The role names are
   * matched against queries made through
   * {@code isPrincipalAuthorizedForLogicalRole}.
   * 
   * @param newAuthorizedLogicalRoleNames The new role names. Must not be
   * null.
   * @see #getAuthorizedLogicalRoleNames()
   * @see #isPrincipalAuthorizedForLogicalRole(String)
   */
  public void setAuthorizedLogicalRoleNames(String... newAuthorizedLogicalRoleNames){
    if (newAuthorizedLogicalRoleNames == null) {
      final NullArgumentException e = new NullArgumentException("newAuthorizedLogicalRoleNames");
      LoggingUtilities.logThrow(e, Level.FINE);
      throw e;
    }
    
    // Clearing before adding replaces the roles rather than merging them. Duplicate names collapse
    // into one entry.
    this.authorizedLogialRoleNames.clear();
    for( String roleName: newAuthorizedLogicalRoleNames ){
      this.authorizedLogialRoleNames.add( roleName);
    }
  }

  
  /** 
   * Get the logical role names that are authorized for the {@code Principal}.
   * 
   * @return An {@code String[]} of authorized logical names for this Principal.
   * @see #setAuthorizedLogicalRoleNames(String...)
   */
  public String[] getAuthorizedLogicalRoleNames(){
    // The array is a fresh copy in HashSet order, so changing it does not change the stored roles.
    return authorizedLogialRoleNames.toArray( new String[authorizedLogialRoleNames.size()]);
  }
  
  
  
  
} //class
