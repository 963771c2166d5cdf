package com.alrero.dip_android;

import androidx.databinding.BindingBuildInfo;

// This class is for Data Binding trigger project generation
@BindingBuildInfo
public class DataBindingTriggerClass {
}
