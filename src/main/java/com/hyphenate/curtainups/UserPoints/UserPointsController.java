/*
 * Declares a user-points controller class with one private, no-argument point-adding method.
 */
package com.hyphenate.curtainups.UserPoints;

public class UserPointsController {
    private void addUserPoint(){
    }
}
