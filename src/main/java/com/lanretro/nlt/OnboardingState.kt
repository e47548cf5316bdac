package com.lanretro.nlt

/**
 * Onboarding progress for a user; UPGRADE_REQUIRED sits outside the three onboarding steps.
 */
enum class OnboardingState {
    UPGRADE_REQUIRED,
    ONBOARDING_REQUIRED, // user needs to be onboarded
    ONBOARDING_PENDING, // user is in onboarding
    ONBOARDING_READY // user was onboarded already
}
