/*
 * Stand-in for java.security.acl.Group, which Java 14 and later no longer hold. PicketBox's
 * login modules create groups in commit(); this class is compiled apart from the main sources and
 * loaded from the boot class path (-Xbootclasspath/a:target/boot) of each JVM that runs them.
 */
package java.security.acl;

import java.security.Principal;
import java.util.Enumeration;

public interface Group extends Principal {

    boolean addMember(Principal user);

    boolean removeMember(Principal user);

    boolean isMember(Principal member);

    Enumeration<? extends Principal> members();
}
