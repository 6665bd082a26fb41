package com.ibm.rcl.reporting.actionperformers;

/**
 * This enumerated type will be used to create reference data constants for the ARTWorkHorseFactory class.
 * 
 */
public enum EnumARTAction
{
    /**
     * MAIL is the only action, and ARTWorkHorseFactory maps it to the shared Emailer.
     */
    MAIL;
}
