/*
 * Feeds the git section of the actuator info endpoint from build-time git properties, putting the
 * short commit id under commit.id. toSimplePropertySource copies the branch, commit time,
 * committer email and name, and remote URL when each is set. It wraps them in one property source
 * named git.
 */
package com.lanrofen.gateway.webapi;

import java.util.Properties;

import org.springframework.boot.info.GitProperties;
import org.springframework.core.env.PropertiesPropertySource;
import org.springframework.core.env.PropertySource;

/**
 * Extend standard info.git Info Contributor Actuator to add commit.id key.
 */
public class GitInfoContributor extends org.springframework.boot.actuate.info.GitInfoContributor {

	/**
	 * Keys are relative to the git properties; GIT_PROPERTY names the returned source.
	 */
	protected static final String GIT_PROPERTY = "git";
	protected static final String BRANCH_PROPERTY = "branch";
	protected static final String COMMIT_ID_PROPERTY = "commit.id";
	protected static final String COMMIT_TIME_PROPERTY = "commit.time";
	protected static final String COMMIT_USER_EMAIL_PROPERTY = "commit.user.email";
	protected static final String COMMIT_USER_NAME_PROPERTY = "commit.user.name";
	protected static final String REMOTE_URL_PROPERTY = "remote.origin.url";

	public GitInfoContributor(GitProperties properties) {
		super(properties);
	}

	@Override
	protected PropertySource<?> toSimplePropertySource() {
		Properties props = new Properties();
		copyIfSet(props, BRANCH_PROPERTY);
		// A null id is skipped because Properties, a Hashtable, throws on null values; the key is
		// then simply absent.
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
