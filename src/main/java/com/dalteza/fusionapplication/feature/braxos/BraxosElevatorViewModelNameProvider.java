package com.dalteza.fusionapplication.feature.braxos;

import dagger.internal.c_2;
import dagger.internal.e_2;

public final class BraxosElevatorViewModelNameProvider implements c_2<String> {
  /**
   * Supplies the elevator view model's class name string through e_2.d.
   */
  public static String provideName() {
    return e_2.d(BraxosElevatorViewModelName.getName());
  }
}
