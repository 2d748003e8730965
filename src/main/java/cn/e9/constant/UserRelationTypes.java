/*
 * Five codes, 0 to 4, for the relation between a user and a person, one code for each case.
 */
package cn.e9.constant;

public interface UserRelationTypes {
	public final static int USER_EQUALS_PERSON = 0;
	public final static int NO_FOLLOW = 1;
	public final static int USER_FOLLOW_PERSON = 2;
	public final static int PERSON_FOLLOW_USER = 3;
	public final static int USER_PERSON_FRIENDS = 4;
}
