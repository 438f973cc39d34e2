package com.galnelin.download.aentity;

/**
 * One action button of the special offer; its fields are those of a manual page's buttons.
 */
public class SpecialOfferActionsEntity extends ManualActionsEntity {
}
