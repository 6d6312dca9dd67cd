<#-- The motor-control part of the .ioc, included by both templates -->
ExtraMW=MotorControl
ExtraMW.MotorControl.Root=${MCPack.root}
ExtraMW.MotorControl.Mode=${MCPack.mode}
ExtraMW.MotorControl.Version=${MCPack.firmware_version}
VP_MotorControl_MC_ENABLED.Mode=MC_ENABLED
VP_MotorControl_MC_ENABLED.Signal=MotorControl_VS_MC_ENABLED
<#list updatedSet?keys?sort as key>
MotorControl.${key}=${updatedSet[key]}
</#list>
