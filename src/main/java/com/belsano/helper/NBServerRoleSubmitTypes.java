/*
 * NB.submitServerAndRole sends the chosen constant's name() as submit_type.
 */
package com.belsano.helper;

/**
 * The moments at which the game reports its server and role.
 */
public enum NBServerRoleSubmitTypes {
    SELECT_SERVER, CREATE_ROLE, SELECT_ROLE, ENTER_GAME, ROLE_LEVELUP
}
