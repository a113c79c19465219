/*
 * Narrows the actuator git info to a fixed set of keys, gathered into a property source named git.
 * Each key is copied from the supplied GitProperties only when it is present, and the commit id is
 * given in its short form.
 */
package com.lanrofen.gateway.webapi.webmvc.actuator;

import java.util.Properties;

import org.springframework.boot.info.GitProperties;
import org.springframework.core.env.PropertiesPropertySource;
import org.springframework.core.env.PropertySource;

/**
 * Git info contributor that exposes the short commit id and selected git properties.
 */
public class GitInfoContributor extends org.springframework.boot.actuate.info.GitInfoContributor {

    protected static final String GIT_PROPERTY = "git";
    protected static final String BRANCH_PROPERTY = "branch";
    protected static final String COMMIT_ID_PROPERTY = "commit.id";
    protected static final String COMMIT_TIME_PROPERTY = "commit.time";
    protected static final String COMMIT_USER_EMAIL_PROPERTY = "commit.user.email";
    protected static final String COMMIT_USER_NAME_PROPERTY = "commit.user.name";
    protected static final String REMOTE_URL_PROPERTY = "remote.origin.url";

    /**
     * Passes the git properties to the parent, and the build step reads them back through
     * getProperties().
     */
    public GitInfoContributor(GitProperties properties) {
        super(properties);
    }

    /**
     * Builds the git property source, skipping the commit id when it is not set
     *
     * @return property source
     */
    protected PropertySource<?> toSimplePropertySource() {
        // Only the keys put into this object end up in the returned source, whatever else the git
        // properties hold.
        Properties props = new Properties();
        copyIfSet(props, BRANCH_PROPERTY);

        // The short id is stored under commit.id, and no step here copies the full commit id.
        String commitId = getProperties().getShortCommitId();
        if (commitId != null) {
            props.put(COMMIT_ID_PROPERTY, commitId);
        }

        copyIfSet(props, COMMIT_TIME_PROPERTY);
        copyIfSet(props, COMMIT_USER_EMAIL_PROPERTY);
        copyIfSet(props, COMMIT_USER_NAME_PROPERTY);
        copyIfSet(props, REMOTE_URL_PROPERTY);

        return new PropertiesPropertySource(GIT_PROPERTY, props);
    }

}
